/*
 * Marker annotation for fields, kept at runtime so reflection can read it; it has no elements.
 */
package cn.com.peltevel.fiberhome.moudle.party.taskreceiver;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface TreeNodeIsChecked {

}
