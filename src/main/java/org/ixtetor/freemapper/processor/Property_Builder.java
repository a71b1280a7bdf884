/*
 * Collects the four required values of a Property and tracks in an EnumSet which ones are still
 * unset. Each setter rejects null, clears its flag and returns the builder cast to
 * Property.Builder; each getter throws IllegalStateException while its value is unset. build
 * requires every flag to be cleared and copies the values into an immutable Value, while
 * buildPartial copies whatever is present into a Partial that throws only when an unset value is
 * read. mergeFrom overwrites values from a finished Property or from the set values of another
 * builder, and clear restores the state of a new builder.
 */
package org.ixtetor.freemapper.processor;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.EnumSet;

import javax.lang.model.type.TypeMirror;

abstract class Property_Builder {

  /**
   * The nested enum hides the top-level Property type inside this class, so the result type is
   * written fully qualified; toString gives the lower-camel name shown in messages.
   */
  private enum Property {

    FIELD("field"),
    NAME("name"),
    GETTER_NAME("getterName"),
    TYPE("type");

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
   * Skips nulls so Partial.toString can drop unset entries together with their separators.
   */
  private static final Joiner COMMA_JOINER = Joiner.on(", ").skipNulls();

  private String field;

  private String name;

  private String getterName;

  private TypeMirror type;

  /**
   * All four flags start present; setters remove them one by one, and build needs the set to be
   * empty.
   */
  private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

  /**
   * A null argument throws NullPointerException before anything changes; the cast relies on the
   * runtime object being a Property.Builder.
   */
  public org.ixtetor.freemapper.processor.Property.Builder setField(String field) {
    this.field = Preconditions.checkNotNull(field);
    _unsetProperties.remove(Property.FIELD);
    return (org.ixtetor.freemapper.processor.Property.Builder) this;
  }

  public String getField() {
    // Fails fast with IllegalStateException, e.g. "field not set", instead of returning the null
    // default.
    Preconditions.checkState(!_unsetProperties.contains(Property.FIELD), "field not set");
    return field;
  }

  public org.ixtetor.freemapper.processor.Property.Builder setName(String name) {
    this.name = Preconditions.checkNotNull(name);
    _unsetProperties.remove(Property.NAME);
    return (org.ixtetor.freemapper.processor.Property.Builder) this;
  }

  public String getName() {
    Preconditions.checkState(!_unsetProperties.contains(Property.NAME), "name not set");
    return name;
  }

  public org.ixtetor.freemapper.processor.Property.Builder setGetterName(String getterName) {
    this.getterName = Preconditions.checkNotNull(getterName);
    _unsetProperties.remove(Property.GETTER_NAME);
    return (org.ixtetor.freemapper.processor.Property.Builder) this;
  }

  public String getGetterName() {
    Preconditions.checkState(!_unsetProperties.contains(Property.GETTER_NAME), "getterName not set");
    return getterName;
  }

  public org.ixtetor.freemapper.processor.Property.Builder setType(TypeMirror type) {
    this.type = Preconditions.checkNotNull(type);
    _unsetProperties.remove(Property.TYPE);
    return (org.ixtetor.freemapper.processor.Property.Builder) this;
  }

  public TypeMirror getType() {
    Preconditions.checkState(!_unsetProperties.contains(Property.TYPE), "type not set");
    return type;
  }

  /**
   * Only build creates a Value, after every flag is cleared and every setter has rejected null, so
   * all four fields are non-null and equals compares them directly.
   */
  private static final class Value implements org.ixtetor.freemapper.processor.Property {

    private final String field;

    private final String name;

    private final String getterName;

    private final TypeMirror type;

    private Value(Property_Builder builder) {
      this.field = builder.field;
      this.name = builder.name;
      this.getterName = builder.getterName;
      this.type = builder.type;
    }

    @Override
    public String getField() {
      return field;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public String getGetterName() {
      return getterName;
    }

    @Override
    public TypeMirror getType() {
      return type;
    }

    @Override
    public boolean equals(Object obj) {
      // Only another Value can match; a Partial with the same contents is never equal.
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      if (!field.equals(other.field)) {
        return false;
      }
      if (!name.equals(other.name)) {
        return false;
      }
      if (!getterName.equals(other.getterName)) {
        return false;
      }
      if (!type.equals(other.type)) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Hashes the same four fields that equals compares.
      return Arrays.hashCode(new Object[] { field, name, getterName, type });
    }

    @Override
    public String toString() {
      return "Property{"
         + "field=" + field + ", "
         + "name=" + name + ", "
         + "getterName=" + getterName + ", "
         + "type=" + type
         + "}";
    }
  }

  public org.ixtetor.freemapper.processor.Property build() {
    // Names the missing values in declaration order; after only setName, for example, it reports
    // "Not set: [field, getterName, type]".
    Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
    return new Value(this);
  }

  /**
   * Reads all four getters of the source, so a Partial with an unset value throws
   * UnsupportedOperationException partway and leaves the values read before it already copied.
   */
  public org.ixtetor.freemapper.processor.Property.Builder mergeFrom(org.ixtetor.freemapper.processor.Property value) {
    setField(value.getField());
    setName(value.getName());
    setGetterName(value.getGetterName());
    setType(value.getType());
    return (org.ixtetor.freemapper.processor.Property.Builder) this;
  }

  public org.ixtetor.freemapper.processor.Property.Builder mergeFrom(org.ixtetor.freemapper.processor.Property.Builder template) {
    // Reads the template's private flags directly, so unset values are skipped instead of read
    // through getters that would throw; values set in this builder but unset in the template are
    // kept.
    EnumSet<Property> _templateUnset = ((Property_Builder) template)._unsetProperties;
    if (!_templateUnset.contains(Property.FIELD)) {
      setField(template.getField());
    }
    if (!_templateUnset.contains(Property.NAME)) {
      setName(template.getName());
    }
    if (!_templateUnset.contains(Property.GETTER_NAME)) {
      setGetterName(template.getGetterName());
    }
    if (!_templateUnset.contains(Property.TYPE)) {
      setType(template.getType());
    }
    return (org.ixtetor.freemapper.processor.Property.Builder) this;
  }

  public org.ixtetor.freemapper.processor.Property.Builder clear() {
    // Copies the values and flags of a new Property.Builder, so clear restores exactly what a new
    // builder starts with.
    Property_Builder _template = new org.ixtetor.freemapper.processor.Property.Builder();
    field = _template.field;
    name = _template.name;
    getterName = _template.getterName;
    type = _template.type;
    // The flag set is final, so it is refilled in place.
    _unsetProperties.clear();
    _unsetProperties.addAll(_template._unsetProperties);
    return (org.ixtetor.freemapper.processor.Property.Builder) this;
  }

  /**
   * Snapshot of a possibly incomplete builder. Fields may be null, and the cloned flags stay fixed
   * even if the builder changes later.
   */
  private static final class Partial implements org.ixtetor.freemapper.processor.Property {

    private final String field;

    private final String name;

    private final String getterName;

    private final TypeMirror type;

    private final EnumSet<Property> _unsetProperties;

    Partial(Property_Builder builder) {
      this.field = builder.field;
      this.name = builder.name;
      this.getterName = builder.getterName;
      this.type = builder.type;
      this._unsetProperties = builder._unsetProperties.clone();
    }

    @Override
    public String getField() {
      // Reports an unset value with UnsupportedOperationException rather than
      // IllegalStateException.
      if (_unsetProperties.contains(Property.FIELD)) {
        throw new UnsupportedOperationException("field not set");
      }
      return field;
    }

    @Override
    public String getName() {
      if (_unsetProperties.contains(Property.NAME)) {
        throw new UnsupportedOperationException("name not set");
      }
      return name;
    }

    @Override
    public String getGetterName() {
      if (_unsetProperties.contains(Property.GETTER_NAME)) {
        throw new UnsupportedOperationException("getterName not set");
      }
      return getterName;
    }

    @Override
    public TypeMirror getType() {
      if (_unsetProperties.contains(Property.TYPE)) {
        throw new UnsupportedOperationException("type not set");
      }
      return type;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) obj;
      // Identical references, including both null, match; otherwise a null here or unequal values
      // mean a mismatch.
      if (field != other.field && (field == null || !field.equals(other.field))) {
        return false;
      }
      if (name != other.name && (name == null || !name.equals(other.name))) {
        return false;
      }
      if (getterName != other.getterName && (getterName == null || !getterName.equals(other.getterName))) {
        return false;
      }
      if (type != other.type && (type == null || !type.equals(other.type))) {
        return false;
      }
      // Two partials holding the same values but with different set flags are still unequal.
      return _unsetProperties.equals(other._unsetProperties);
    }

    @Override
    public int hashCode() {
      // Multiply-by-31 accumulation in equals order, with null fields adding 0 and the flags mixed
      // in last.
      int result = 1;
      result *= 31;
      result += (field == null) ? 0 : field.hashCode();
      result *= 31;
      result += (name == null) ? 0 : name.hashCode();
      result *= 31;
      result += (getterName == null) ? 0 : getterName.hashCode();
      result *= 31;
      result += (type == null) ? 0 : type.hashCode();
      result *= 31;
      result += _unsetProperties.hashCode();
      return result;
    }

    @Override
    public String toString() {
      // Shows only the set values; with just type set, for example, the output is "partial
      // Property{type=...}", and with nothing set it is "partial Property{}".
      return "partial Property{"
         + COMMA_JOINER.join(
             !_unsetProperties.contains(Property.FIELD) ? ("field=" + field) : null,
             !_unsetProperties.contains(Property.NAME) ? ("name=" + name) : null,
             !_unsetProperties.contains(Property.GETTER_NAME) ? ("getterName=" + getterName) : null,
             !_unsetProperties.contains(Property.TYPE) ? ("type=" + type) : null)
         + "}";
    }
  }

  @VisibleForTesting
  public org.ixtetor.freemapper.processor.Property buildPartial() {
    return new Partial(this);
  }

}
