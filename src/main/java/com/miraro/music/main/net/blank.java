/*
 * An empty public class in the net package with no members.
 */
package com.miraro.music.main.net;

public class blank {
}
