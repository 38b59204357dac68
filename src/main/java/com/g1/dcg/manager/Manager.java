/*
 * Empty marker annotation; without @Retention, runtime reflection cannot see it.
 */
package com.g1.dcg.manager;

public @interface Manager {
}
