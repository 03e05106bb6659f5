package com.miraro.music.onlinemusic.service;

/**
 * 和上层app结合的东西，如广播
 */
public class blank {

}
