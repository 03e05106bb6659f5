// Stand-in for the online music SDK: the streaming player's settings; the stand-in player has none to set.
package com.baidu.music.player;

public class Configuration {
}
