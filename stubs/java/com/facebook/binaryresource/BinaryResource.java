/*
 * Stand-in for Fresco's BinaryResource (see com.facebook.drawee.backends.pipeline.Fresco).
 */
package com.facebook.binaryresource;

public interface BinaryResource {
}
