package org.ixtetor.freemapper.processor;

import javax.lang.model.type.TypeMirror;

/**
 * One getter of a @FreeMapper type: the column (field) it maps from, the property's name, the
 * getter's name and its return type. Built through Property.Builder.
 */
public interface Property {

  String getField();

  String getName();

  String getGetterName();

  TypeMirror getType();

  /**
   * Builder for Property; all its behaviour is in Property_Builder.
   */
  class Builder extends Property_Builder { }

}
