package tech.quamemex.euser.live.tokenvalidator.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * token检验器注解
 */
@Target(value = {ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface TokenValidator {

    /**
     * 该token检验器的排序
     */
    int order() default 0;
}
