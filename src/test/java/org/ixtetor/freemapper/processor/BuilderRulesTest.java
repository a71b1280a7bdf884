/*
 * Each test drives the builders only through Metadata.Builder and Property.Builder, so what is
 * checked is the behaviour those empty subclasses inherit. The tests read state back in two ways:
 * builder getters, which throw IllegalStateException for an unset field, and buildPartial values,
 * whose getters throw UnsupportedOperationException instead. partialProperty supplies Property
 * values for the Metadata tests with only a name set.
 */
package org.ixtetor.freemapper.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.common.collect.ImmutableList;

import org.junit.Test;

/**
 * Rules of Metadata_Builder and Property_Builder: completeness, null rejection, merging, partial
 * values and clearing.
 */
public class BuilderRulesTest {

  /**
   * buildPartial skips the completeness check, so no field name, getter name or TypeMirror is
   * needed.
   */
  private static Property partialProperty(String name) {
    return new Property.Builder().setName(name).buildPartial();
  }

  @Test
  public void buildNamesUnsetFieldsInDeclarationOrder() {
    IllegalStateException metadata = assertThrows(IllegalStateException.class, () -> new Metadata.Builder().setMapperName("A_Mapper").build());
    // mapperName was set, so it is missing from the list, and properties never appears because an
    // empty list counts as set.
    assertEquals("Not set: [builderElement, element, mapperPackage, name, packageName]", metadata.getMessage());
    IllegalStateException property = assertThrows(IllegalStateException.class, () -> new Property.Builder().setName("id").build());
    assertEquals("Not set: [field, getterName, type]", property.getMessage());
  }

  @Test
  public void nullIsRejectedAndLeavesTheFieldUnset() {
    Metadata.Builder builder = new Metadata.Builder();
    assertThrows(NullPointerException.class, () -> builder.setName(null));
    assertThrows(IllegalStateException.class, builder::getName);
    // The size of 1 checked next shows that the element before the null is kept.
    assertThrows(NullPointerException.class, () -> builder.addProperties(partialProperty("id"), null));
    assertEquals(1, builder.getProperties().size());
    Property.Builder property = new Property.Builder();
    assertThrows(NullPointerException.class, () -> property.setField(null));
    assertThrows(IllegalStateException.class, property::getField);
  }

  @Test
  public void mergeFromBuilderCopiesOnlySetFieldsAndAppendsProperties() {
    Property id = partialProperty("id");
    Property label = partialProperty("label");
    Metadata.Builder builder = new Metadata.Builder().setName("Old").setPackageName("p").addProperties(id);
    // Set fields of the argument overwrite (Old becomes New), unset ones leave this builder alone
    // (packageName stays p), and properties are appended after the existing ones.
    builder.mergeFrom(new Metadata.Builder().setName("New").addProperties(label));
    assertEquals("New", builder.getName());
    assertEquals("p", builder.getPackageName());
    assertThrows(IllegalStateException.class, builder::getMapperName);
    assertEquals(ImmutableList.of(id, label), builder.getProperties());

    Property.Builder property = new Property.Builder().setName("id").setField("ID");
    property.mergeFrom(new Property.Builder().setField("COL"));
    assertEquals("id", property.getName());
    assertEquals("COL", property.getField());
  }

  @Test
  public void buildPartialThrowsOnlyForUnsetFields() {
    Property id = partialProperty("id");
    Metadata partial = new Metadata.Builder().setName("Foo").addProperties(id).buildPartial();
    assertEquals("Foo", partial.getName());
    assertEquals(ImmutableList.of(id), partial.getProperties());
    assertThrows(UnsupportedOperationException.class, partial::getElement);
    // Only set fields are printed, with a "partial" prefix, and nested partial Property values
    // print the same way.
    assertEquals("partial Metadata{name=Foo, properties=[partial Property{name=id}]}", partial.toString());
    assertThrows(UnsupportedOperationException.class, id::getType);
  }

  @Test
  public void clearBringsBackAFreshBuilder() {
    Metadata.Builder builder = new Metadata.Builder().setName("Foo").setMapperName("Foo_Mapper").addProperties(partialProperty("id"));
    builder.clear();
    // Equal partial values show that every field is unset again and the property list is empty.
    assertEquals(new Metadata.Builder().buildPartial(), builder.buildPartial());
    // clear returns the builder, so it chains after a setter.
    Property.Builder property = new Property.Builder().setName("id").clear();
    assertEquals(new Property.Builder().buildPartial(), property.buildPartial());
  }

}
