/*
 * Method annotation with a required name string; it is kept only in source and dropped from
 * compiled classes.
 */
package org.ixtetor.freemapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.SOURCE)
public @interface Field {
    String name();
}
