/*
 * Member-less marker annotation for types; it is kept only in source and absent from compiled
 * classes.
 */
package org.ixtetor.freemapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface FreeMapper {

}
