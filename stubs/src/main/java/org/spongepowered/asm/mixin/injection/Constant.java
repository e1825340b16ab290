// Stand-in for Mixin's @Constant: the literal a @ModifyConstant replaces.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Constant {
    int intValue();
}
