/*
 * Marker interface with no methods, implemented by CoolScoreInfo.
 */
package com.zalrelor.uac.android.api.score;

public interface ScoreInfo {
}
