/*
 * Collects six required values plus a list of Property items for a Metadata, and tracks in an
 * EnumSet which of the six are still unset. Each setter rejects null, clears its flag and returns
 * the builder cast to Metadata.Builder for chaining. Each getter throws IllegalStateException
 * while its value is unset. build refuses to run until every flag is cleared and then copies the
 * state into an immutable Value, while buildPartial copies whatever is present into a Partial that
 * throws only when an unset value is read. mergeFrom copies from a finished Metadata or from
 * another builder and appends properties rather than replacing them; clear restores the state of a
 * new builder.
 */
package org.ixtetor.freemapper.processor;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import javax.lang.model.element.TypeElement;

abstract class Metadata_Builder {

  /**
   * Inside this class the nested enum hides the top-level Property type, which is why the item
   * type is always written fully qualified; toString yields the lower-camel field name used in
   * error and partial messages.
   */
  private enum Property {

    BUILDER_ELEMENT("builderElement"),
    ELEMENT("element"),
    MAPPER_NAME("mapperName"),
    MAPPER_PACKAGE("mapperPackage"),
    NAME("name"),
    PACKAGE_NAME("packageName");

    private final String name;

    private Property(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }

  }

  /**
   * Skipping nulls lets Partial.toString pass null for each unset value, so the entry and its
   * separator both vanish from the output.
   */
  private static final Joiner COMMA_JOINER = Joiner.on(", ").skipNulls();

  private TypeElement builderElement;

  private TypeElement element;

  private String mapperName;

  private String mapperPackage;

  private String name;

  private String packageName;

  /**
   * The list has no flag in the unset set, so an empty list never blocks build.
   */
  private ArrayList<org.ixtetor.freemapper.processor.Property> properties = new ArrayList<org.ixtetor.freemapper.processor.Property>();

  /**
   * All six flags start present; each setter removes one, and build needs the set to be empty.
   * clear refills it.
   */
  private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

  /**
   * checkNotNull throws NullPointerException before the field or flag changes, so a failed call
   * leaves the builder as it was; the cast relies on the runtime object being a Metadata.Builder.
   */
  public Metadata.Builder setBuilderElement(TypeElement builderElement) {
    this.builderElement = Preconditions.checkNotNull(builderElement);
    _unsetProperties.remove(Property.BUILDER_ELEMENT);
    return (Metadata.Builder) this;
  }

  public TypeElement getBuilderElement() {
    // Reading an unset value fails fast with IllegalStateException, e.g. "builderElement not set",
    // instead of returning the null default.
    Preconditions.checkState(!_unsetProperties.contains(Property.BUILDER_ELEMENT), "builderElement not set");
    return builderElement;
  }

  public Metadata.Builder setElement(TypeElement element) {
    this.element = Preconditions.checkNotNull(element);
    _unsetProperties.remove(Property.ELEMENT);
    return (Metadata.Builder) this;
  }

  public TypeElement getElement() {
    Preconditions.checkState(!_unsetProperties.contains(Property.ELEMENT), "element not set");
    return element;
  }

  public Metadata.Builder setMapperName(String mapperName) {
    this.mapperName = Preconditions.checkNotNull(mapperName);
    _unsetProperties.remove(Property.MAPPER_NAME);
    return (Metadata.Builder) this;
  }

  public String getMapperName() {
    Preconditions.checkState(!_unsetProperties.contains(Property.MAPPER_NAME), "mapperName not set");
    return mapperName;
  }

  public Metadata.Builder setMapperPackage(String mapperPackage) {
    this.mapperPackage = Preconditions.checkNotNull(mapperPackage);
    _unsetProperties.remove(Property.MAPPER_PACKAGE);
    return (Metadata.Builder) this;
  }

  public String getMapperPackage() {
    Preconditions.checkState(!_unsetProperties.contains(Property.MAPPER_PACKAGE), "mapperPackage not set");
    return mapperPackage;
  }

  public Metadata.Builder setName(String name) {
    this.name = Preconditions.checkNotNull(name);
    _unsetProperties.remove(Property.NAME);
    return (Metadata.Builder) this;
  }

  public String getName() {
    Preconditions.checkState(!_unsetProperties.contains(Property.NAME), "name not set");
    return name;
  }

  public Metadata.Builder setPackageName(String packageName) {
    this.packageName = Preconditions.checkNotNull(packageName);
    _unsetProperties.remove(Property.PACKAGE_NAME);
    return (Metadata.Builder) this;
  }

  public String getPackageName() {
    Preconditions.checkState(!_unsetProperties.contains(Property.PACKAGE_NAME), "packageName not set");
    return packageName;
  }

  /**
   * The null check runs before the add, so a null argument leaves the list unchanged.
   */
  public Metadata.Builder addProperties(org.ixtetor.freemapper.processor.Property element) {
    properties.add(Preconditions.checkNotNull(element));
    return (Metadata.Builder) this;
  }

  /**
   * The list is grown once up front, and then each item goes through the single-item add. A null
   * partway through keeps the earlier items: adding (a, null, b) leaves a in the list and then
   * throws.
   */
  public Metadata.Builder addProperties(org.ixtetor.freemapper.processor.Property... elements) {
    properties.ensureCapacity(properties.size() + elements.length);
    for (org.ixtetor.freemapper.processor.Property element : elements) {
      addProperties(element);
    }
    return (Metadata.Builder) this;
  }

  public Metadata.Builder addAllProperties(Iterable<? extends org.ixtetor.freemapper.processor.Property> elements) {
    // Only a Collection reports its size ahead of time; any other Iterable lets the list grow
    // while it is iterated.
    if (elements instanceof Collection<?>) {
      properties.ensureCapacity(properties.size() + ((Collection<?>) elements).size());
    }
    for (org.ixtetor.freemapper.processor.Property element : elements) {
      addProperties(element);
    }
    return (Metadata.Builder) this;
  }

  /**
   * Empties only the property list; the six values and their flags stay as they are.
   */
  public Metadata.Builder clearProperties() {
    properties.clear();
    return (Metadata.Builder) this;
  }

  public List<org.ixtetor.freemapper.processor.Property> getProperties() {
    // A read-only view over the live list, so callers cannot change it but do see later additions.
    return Collections.unmodifiableList(properties);
  }

  /**
   * Only build creates a Value, and only once every flag is cleared, so all six fields are
   * non-null. That is why equals calls equals on them without null checks.
   */
  private static final class Value implements Metadata {

    private final TypeElement builderElement;

    private final TypeElement element;

    private final String mapperName;

    private final String mapperPackage;

    private final String name;

    private final String packageName;

    private final List<org.ixtetor.freemapper.processor.Property> properties;

    private Value(Metadata_Builder builder) {
      this.builderElement = builder.builderElement;
      this.element = builder.element;
      this.mapperName = builder.mapperName;
      this.mapperPackage = builder.mapperPackage;
      this.name = builder.name;
      this.packageName = builder.packageName;
      // Copies into an ImmutableList so that later adds or clears on the builder leave this value
      // untouched.
      this.properties = ImmutableList.copyOf(builder.properties);
    }

    @Override
    public TypeElement getBuilderElement() {
      return builderElement;
    }

    @Override
    public TypeElement getElement() {
      return element;
    }

    @Override
    public String getMapperName() {
      return mapperName;
    }

    @Override
    public String getMapperPackage() {
      return mapperPackage;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public String getPackageName() {
      return packageName;
    }

    @Override
    public List<org.ixtetor.freemapper.processor.Property> getProperties() {
      return properties;
    }

    @Override
    public boolean equals(Object obj) {
      // Only another Value can match; a Partial with identical contents is never equal to a Value.
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      if (!builderElement.equals(other.builderElement)) {
        return false;
      }
      if (!element.equals(other.element)) {
        return false;
      }
      if (!mapperName.equals(other.mapperName)) {
        return false;
      }
      if (!mapperPackage.equals(other.mapperPackage)) {
        return false;
      }
      if (!name.equals(other.name)) {
        return false;
      }
      if (!packageName.equals(other.packageName)) {
        return false;
      }
      if (!properties.equals(other.properties)) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Hashes the same seven fields that equals compares, which keeps hashCode consistent with
      // equals.
      return Arrays.hashCode(new Object[] { builderElement, element, mapperName, mapperPackage, name, packageName, properties });
    }

    @Override
    public String toString() {
      return "Metadata{"
         + "builderElement=" + builderElement + ", "
         + "element=" + element + ", "
         + "mapperName=" + mapperName + ", "
         + "mapperPackage=" + mapperPackage + ", "
         + "name=" + name + ", "
         + "packageName=" + packageName + ", "
         + "properties=" + properties
         + "}";
    }
  }

  public Metadata build() {
    // The message lists missing names in enum declaration order. After only setElement and
    // setName, for example, it reads "Not set: [builderElement, mapperName, mapperPackage,
    // packageName]".
    Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
    return new Value(this);
  }

  /**
   * Calls every getter of the source, so a Partial with an unset value throws
   * UnsupportedOperationException partway and leaves the earlier values already copied. Properties
   * are appended: a builder holding 1 item merged with a value holding 2 ends with 3.
   */
  public Metadata.Builder mergeFrom(Metadata value) {
    setBuilderElement(value.getBuilderElement());
    setElement(value.getElement());
    setMapperName(value.getMapperName());
    setMapperPackage(value.getMapperPackage());
    setName(value.getName());
    setPackageName(value.getPackageName());
    addAllProperties(value.getProperties());
    return (Metadata.Builder) this;
  }

  public Metadata.Builder mergeFrom(Metadata.Builder template) {
    // Reads the template's private flags directly so that unset values are skipped rather than
    // read through getters that would throw. The cast requires the template to be a
    // Metadata_Builder subclass, as Metadata.Builder is (clear assigns one to that type).
    EnumSet<Property> _templateUnset = ((Metadata_Builder) template)._unsetProperties;
    if (!_templateUnset.contains(Property.BUILDER_ELEMENT)) {
      setBuilderElement(template.getBuilderElement());
    }
    if (!_templateUnset.contains(Property.ELEMENT)) {
      setElement(template.getElement());
    }
    if (!_templateUnset.contains(Property.MAPPER_NAME)) {
      setMapperName(template.getMapperName());
    }
    if (!_templateUnset.contains(Property.MAPPER_PACKAGE)) {
      setMapperPackage(template.getMapperPackage());
    }
    if (!_templateUnset.contains(Property.NAME)) {
      setName(template.getName());
    }
    if (!_templateUnset.contains(Property.PACKAGE_NAME)) {
      setPackageName(template.getPackageName());
    }
    // Appends the template's items after any this builder already holds.
    addAllProperties(((Metadata_Builder) template).properties);
    return (Metadata.Builder) this;
  }

  public Metadata.Builder clear() {
    // Takes the values and flags from a new Metadata.Builder rather than writing nulls, so
    // whatever a new builder starts with is what clear restores.
    Metadata_Builder _template = new Metadata.Builder();
    builderElement = _template.builderElement;
    element = _template.element;
    mapperName = _template.mapperName;
    mapperPackage = _template.mapperPackage;
    name = _template.name;
    packageName = _template.packageName;
    properties.clear();
    // The flag set is final, so it is emptied and refilled in place rather than replaced.
    _unsetProperties.clear();
    _unsetProperties.addAll(_template._unsetProperties);
    return (Metadata.Builder) this;
  }

  /**
   * Snapshot of a builder that may be incomplete. Its fields can be null, and it carries a clone
   * of the flags so that later setter calls on the builder do not change which values it reports
   * as set.
   */
  private static final class Partial implements Metadata {

    private final TypeElement builderElement;

    private final TypeElement element;

    private final String mapperName;

    private final String mapperPackage;

    private final String name;

    private final String packageName;

    private final List<org.ixtetor.freemapper.processor.Property> properties;

    private final EnumSet<Property> _unsetProperties;

    Partial(Metadata_Builder builder) {
      this.builderElement = builder.builderElement;
      this.element = builder.element;
      this.mapperName = builder.mapperName;
      this.mapperPackage = builder.mapperPackage;
      this.name = builder.name;
      this.packageName = builder.packageName;
      this.properties = ImmutableList.copyOf(builder.properties);
      this._unsetProperties = builder._unsetProperties.clone();
    }

    @Override
    public TypeElement getBuilderElement() {
      // Signals an unset value with UnsupportedOperationException, unlike the builder getters,
      // which throw IllegalStateException.
      if (_unsetProperties.contains(Property.BUILDER_ELEMENT)) {
        throw new UnsupportedOperationException("builderElement not set");
      }
      return builderElement;
    }

    @Override
    public TypeElement getElement() {
      if (_unsetProperties.contains(Property.ELEMENT)) {
        throw new UnsupportedOperationException("element not set");
      }
      return element;
    }

    @Override
    public String getMapperName() {
      if (_unsetProperties.contains(Property.MAPPER_NAME)) {
        throw new UnsupportedOperationException("mapperName not set");
      }
      return mapperName;
    }

    @Override
    public String getMapperPackage() {
      if (_unsetProperties.contains(Property.MAPPER_PACKAGE)) {
        throw new UnsupportedOperationException("mapperPackage not set");
      }
      return mapperPackage;
    }

    @Override
    public String getName() {
      if (_unsetProperties.contains(Property.NAME)) {
        throw new UnsupportedOperationException("name not set");
      }
      return name;
    }

    @Override
    public String getPackageName() {
      if (_unsetProperties.contains(Property.PACKAGE_NAME)) {
        throw new UnsupportedOperationException("packageName not set");
      }
      return packageName;
    }

    @Override
    public List<org.ixtetor.freemapper.processor.Property> getProperties() {
      // Never throws, because the list has no unset state and is at worst empty.
      return properties;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) obj;
      // Null-tolerant comparison: identical references, including both null, match; otherwise a
      // null here or unequal values mean a mismatch. The same pattern is used for each of the six
      // values.
      if (builderElement != other.builderElement && (builderElement == null || !builderElement.equals(other.builderElement))) {
        return false;
      }
      if (element != other.element && (element == null || !element.equals(other.element))) {
        return false;
      }
      if (mapperName != other.mapperName && (mapperName == null || !mapperName.equals(other.mapperName))) {
        return false;
      }
      if (mapperPackage != other.mapperPackage && (mapperPackage == null || !mapperPackage.equals(other.mapperPackage))) {
        return false;
      }
      if (name != other.name && (name == null || !name.equals(other.name))) {
        return false;
      }
      if (packageName != other.packageName && (packageName == null || !packageName.equals(other.packageName))) {
        return false;
      }
      if (!properties.equals(other.properties)) {
        return false;
      }
      // Compares the flags too, so two partials whose fields hold the same values but that differ
      // in which values count as set are not equal.
      return _unsetProperties.equals(other._unsetProperties);
    }

    @Override
    public int hashCode() {
      // Multiply-by-31 accumulation in the same field order as equals; a null field adds 0, and
      // the flag set is folded in last.
      int result = 1;
      result *= 31;
      result += (builderElement == null) ? 0 : builderElement.hashCode();
      result *= 31;
      result += (element == null) ? 0 : element.hashCode();
      result *= 31;
      result += (mapperName == null) ? 0 : mapperName.hashCode();
      result *= 31;
      result += (mapperPackage == null) ? 0 : mapperPackage.hashCode();
      result *= 31;
      result += (name == null) ? 0 : name.hashCode();
      result *= 31;
      result += (packageName == null) ? 0 : packageName.hashCode();
      result *= 31;
      result += (properties == null) ? 0 : properties.hashCode();
      result *= 31;
      result += _unsetProperties.hashCode();
      return result;
    }

    @Override
    public String toString() {
      // Lists only the set values, and always the properties. With only name "x" set and no items,
      // for example, the output is "partial Metadata{name=x, properties=[]}".
      return "partial Metadata{"
         + COMMA_JOINER.join(
             !_unsetProperties.contains(Property.BUILDER_ELEMENT) ? ("builderElement=" + builderElement) : null,
             !_unsetProperties.contains(Property.ELEMENT) ? ("element=" + element) : null,
             !_unsetProperties.contains(Property.MAPPER_NAME) ? ("mapperName=" + mapperName) : null,
             !_unsetProperties.contains(Property.MAPPER_PACKAGE) ? ("mapperPackage=" + mapperPackage) : null,
             !_unsetProperties.contains(Property.NAME) ? ("name=" + name) : null,
             !_unsetProperties.contains(Property.PACKAGE_NAME) ? ("packageName=" + packageName) : null,
             "properties=" + properties)
         + "}";
    }
  }

  @VisibleForTesting
  public Metadata buildPartial() {
    return new Partial(this);
  }

}
