// Stand-in for MPermission's (com.zhy.m.permission) @PermissionGrant annotation.
package com.zhy.m.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the method to run when every permission of the request code was granted (called through the PermissionProxy). */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface PermissionGrant {
	int value();
}
