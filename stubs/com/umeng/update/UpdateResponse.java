/*
 * Stand-in for the Umeng update SDK: what a check returns about a new version.
 */
package com.umeng.update;

public class UpdateResponse {
}
