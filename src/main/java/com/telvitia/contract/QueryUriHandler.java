package com.telvitia.contract;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
*
* Marks a method as a content handler for dispatching and handling request sent to
* a content provider.
*
*/
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface QueryUriHandler {
	
    String path() default "PROVIDER_PATH";
    // The default -1 equals UriMatcher.NO_MATCH, so handlers should set an explicit code.
    int code() default -1;
    // Defaults to BaseProvider.QUERY.
    String action() default "com.telvitia.payporte.ACTION_QUERY";
    String mimeType() default "PROVIDER";
}
