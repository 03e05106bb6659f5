// Stand-in for the online music SDK: names that match what was typed.
package com.baidu.music.model;

public class SearchSuggestion extends ItemList<String> {
}
