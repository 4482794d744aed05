/*
 * Stand-in for the PermissionDispatcher fork (org.jokar.permissiondispatcher, not served by any
 * registry): a permission request shown behind a rationale, which the user lets go on or cancels.
 * Written from the callers.
 */
package org.jokar.permissiondispatcher.library;

public interface PermissionRequest {

    void proceed();

    void cancel();
}
