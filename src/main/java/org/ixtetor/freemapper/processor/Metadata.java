package org.ixtetor.freemapper.processor;

import java.util.List;

import javax.lang.model.element.TypeElement;

/**
 * What the processor knows of one @FreeMapper type: the type, its nested Builder, its properties,
 * and the name and package of the mapper written for it. Built through Metadata.Builder.
 */
public interface Metadata {

  TypeElement getBuilderElement();

  TypeElement getElement();

  String getMapperName();

  String getMapperPackage();

  String getName();

  String getPackageName();

  /**
   * In the order getAllMembers gave the getters; write emits one setter call per entry in this
   * order.
   */
  List<Property> getProperties();

  /**
   * Builder for Metadata; all its behaviour is in Metadata_Builder.
   */
  class Builder extends Metadata_Builder { }

}
