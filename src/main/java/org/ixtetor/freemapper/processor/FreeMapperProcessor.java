package org.ixtetor.freemapper.processor;

import com.google.common.base.CaseFormat;

import java.io.IOException;
import java.io.Writer;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;

import org.ixtetor.freemapper.Field;
import org.ixtetor.freemapper.FreeMapper;

/**
 * Runs in javac, which finds it through META-INF/services. Reads each @FreeMapper type into a
 * Metadata and writes its mapper, a class whose map(ResultSet) fills the type's nested Builder from
 * one row and returns what that Builder builds.
 */
@SupportedAnnotationTypes("org.ixtetor.freemapper.FreeMapper")
public class FreeMapperProcessor extends AbstractProcessor {

  /**
   * A getter's name: get or is, then an upper-case letter. The group is the property's name before
   * its first letter is lower-cased.
   */
  private static final Pattern GETTER = Pattern.compile("(?:get|is)(\\p{Lu}.*)");

  @Override
  public SourceVersion getSupportedSourceVersion() {
    // AbstractProcessor's default reports RELEASE_6, and javac warns when compiling newer sources
    // against that.
    return SourceVersion.latestSupported();
  }

  /**
   * Reports a type's failure as an ERROR on that type and goes on with the others, so no exception
   * reaches javac.
   */
  @Override
  public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
    // typesIn keeps only type elements, so the annotation on anything else is ignored.
    for (TypeElement type : ElementFilter.typesIn(roundEnv.getElementsAnnotatedWith(FreeMapper.class))) {
      try {
        TypeElement builder = findBuilder(type);
        if (builder == null) {
          error("@FreeMapper type " + type.getSimpleName() + " needs a nested class named Builder", type);
        } else {
          write(analyse(type, builder));
        }
      } catch (IOException | RuntimeException e) {
        error("Could not write the mapper of " + type.getSimpleName() + ": " + e, type);
      }
    }
    // Claims @FreeMapper so no later processor is offered it.
    return true;
  }

  private void error(String message, TypeElement type) {
    processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, message, type);
  }

  /**
   * The type's nested class named Builder, or null when it has none.
   */
  private static TypeElement findBuilder(TypeElement type) {
    for (TypeElement nested : ElementFilter.typesIn(type.getEnclosedElements())) {
      // Nested type names are unique, so at most one class matches.
      if (nested.getSimpleName().contentEquals("Builder")) {
        return nested;
      }
    }
    return null;
  }

  /**
   * Builds the type's Metadata, with a Property for each abstract getter it declares or inherits.
   * The mapper is named after the type and lives in its package.
   */
  private Metadata analyse(TypeElement type, TypeElement builder) {
    String name = type.getSimpleName().toString();
    String packageName = processingEnv.getElementUtils().getPackageOf(type).getQualifiedName().toString();
    Metadata.Builder metadata = new Metadata.Builder()
        .setElement(type)
        .setBuilderElement(builder)
        .setName(name)
        .setPackageName(packageName)
        .setMapperName(name + "_Mapper")
        .setMapperPackage(packageName);
    // getAllMembers includes inherited getters such as Owned.getOwner. Default methods and
    // Object's methods are not abstract and are skipped.
    for (ExecutableElement method : ElementFilter.methodsIn(processingEnv.getElementUtils().getAllMembers(type))) {
      Matcher getter = GETTER.matcher(method.getSimpleName());
      // matches() is tested last, so group(1) below is read only after a successful match.
      if (method.getModifiers().contains(Modifier.ABSTRACT) && method.getParameters().isEmpty()
          && method.getReturnType().getKind() != TypeKind.VOID && getter.matches()) {
        // getBalance gives "Balance" and then "balance"; isActive gives "active".
        String property = Character.toLowerCase(getter.group(1).charAt(0)) + getter.group(1).substring(1);
        // @Field replaces the column name only; the property and setter keep the getter's name.
        Field field = method.getAnnotation(Field.class);
        metadata.addProperties(new Property.Builder()
            .setField(field != null ? field.name() : property)
            .setName(property)
            .setGetterName(method.getSimpleName().toString())
            .setType(method.getReturnType())
            .build());
      }
    }
    return metadata.build();
  }

  /**
   * Writes mapperPackage.mapperName: a package-private abstract class whose static map(ResultSet)
   * calls the Builder's setter for each property with the value of its column, then build().
   */
  private void write(Metadata metadata) throws IOException {
    StringBuilder source = new StringBuilder();
    // A type in the unnamed package gets a mapper with no package line.
    if (!metadata.getMapperPackage().isEmpty()) {
      source.append("package ").append(metadata.getMapperPackage()).append(";\n\n");
    }
    String builder = metadata.getBuilderElement().getQualifiedName().toString();
    source.append("abstract class ").append(metadata.getMapperName()).append(" {\n\n")
        .append("  public static ").append(metadata.getElement().getQualifiedName())
        .append(" map(java.sql.ResultSet rs) throws java.sql.SQLException {\n")
        .append("    ").append(builder).append(" builder = new ").append(builder).append("();\n");
    for (Property property : metadata.getProperties()) {
      // Quotes and escapes the column as a Java string literal, so account_id becomes
      // "account_id".
      String column = processingEnv.getElementUtils().getConstantExpression(property.getField());
      TypeMirror type = property.getType();
      // For primitives, INT becomes rs.getInt and BOOLEAN becomes rs.getBoolean; these give 0 or
      // false on SQL NULL. Other types use getObject, which gives null. They are erased because a
      // class literal takes no type arguments.
      String value = type.getKind().isPrimitive()
          ? "rs.get" + CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, type.getKind().name()) + "(" + column + ")"
          : "rs.getObject(" + column + ", " + processingEnv.getTypeUtils().erasure(type) + ".class)";
      String name = property.getName();
      // For "balance" this emits setBalance. The Builder must declare that setter or the written
      // source fails to compile.
      source.append("    builder.set").append(Character.toUpperCase(name.charAt(0))).append(name.substring(1))
          .append("(").append(value).append(");\n");
    }
    source.append("    return builder.build();\n  }\n\n}\n");
    String mapper = metadata.getMapperPackage().isEmpty()
        ? metadata.getMapperName()
        : metadata.getMapperPackage() + "." + metadata.getMapperName();
    // Passing the type as originating element ties the file to it; the writer is closed even when
    // writing fails.
    try (Writer writer = processingEnv.getFiler().createSourceFile(mapper, metadata.getElement()).openWriter()) {
      writer.write(source.toString());
    }
  }

}
