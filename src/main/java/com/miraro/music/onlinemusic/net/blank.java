package com.miraro.music.onlinemusic.net;

/**
 * 存放和网络相关的类
 */
public class blank {

}
