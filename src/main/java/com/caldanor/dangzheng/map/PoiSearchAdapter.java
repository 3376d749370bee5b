package com.caldanor.dangzheng.map;


// SKELETON: compile-only placeholder, to be replaced by the real class.
import java.util.ArrayList;
import com.baidu.mapapi.search.MKPoiInfo;
public class PoiSearchAdapter extends android.widget.BaseAdapter {
 public PoiSearchAdapter(android.content.Context c){}
 public ArrayList<MKPoiInfo> getList(){throw new UnsupportedOperationException("skeleton");}
 public void setList(ArrayList<MKPoiInfo> l){}
 public int getCount(){return 0;}
 public Object getItem(int p){return null;}
 public long getItemId(int p){return p;}
 public android.view.View getView(int p, android.view.View v, android.view.ViewGroup g){return null;}
}
