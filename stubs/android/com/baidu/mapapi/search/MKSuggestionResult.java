package com.baidu.mapapi.search;


// SKELETON: compile-only placeholder, to be replaced by the real class.
import java.util.ArrayList;
public class MKSuggestionResult { public ArrayList<MKSuggestionInfo> getAllSuggestions(){throw new UnsupportedOperationException("skeleton");} }
