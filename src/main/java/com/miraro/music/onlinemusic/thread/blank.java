package com.miraro.music.onlinemusic.thread;

/**
 * 多线程类
 */
public class blank {

}
