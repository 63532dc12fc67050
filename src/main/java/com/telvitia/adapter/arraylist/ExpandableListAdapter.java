/*
 * Generic base for expandable lists. Groups are held in parentList and children in childList,
 * keyed by group position. Each mutator edits these under lock and then calls notifyDataSetChanged
 * outside it, except addAll. Subclasses build rows with createView, which inflates a layout and
 * caches the sub-views for the given ids in the view's tag. bindView then turns an item into JSON
 * with getJSONObject and pushes each ViewHolder property into the matching sub-view through
 * setViews, which dispatches on the view's type.
 */
package com.telvitia.adapter.arraylist;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ExpandableListAdapter<T, K> extends BaseExpandableListAdapter {
  protected final WeakHashMap<Integer, JSONObject> jsonHolder;
  protected final Object lock = new Object();
  protected LayoutInflater inflater;
  protected Context context;
  /**
   * Children are keyed by the group's position as passed in. A position with no entry has 0
   * children.
   */
  protected HashMap<Integer, List<K>> childList;
  protected List<T> parentList;

  public ExpandableListAdapter(Context context) {
    this.context = context;

    childList = new HashMap<>();
    parentList = new ArrayList<>();
    jsonHolder = new WeakHashMap<>();
    
    // Reads the inflater from context, so context must be non-null by this point.
    setInflater();
  }
  
  private void setInflater() {
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public void addParent(T parent) {
    synchronized (lock) {
      parentList.add(parent);
    }

    // Notifying after the lock is released means observers that redraw do not run while holding
    // it.
    notifyDataSetChanged();
  }

  public void addParentAll(T... parent) {
    synchronized (lock) {
      Collections.addAll(parentList, parent);
    }

    notifyDataSetChanged();
  }

  public void addChild(int parentPosition, K child) {
    synchronized (lock) {
      List<K> childs = childList.get(parentPosition);
      
      // A group's child list is created on first use and put back into the map below.
      if (childs == null) {
        childs = new ArrayList<>();
      }

      childs.add(child);
      childList.put(parentPosition, childs);
    }
    notifyDataSetChanged();
  }

  public void addChildAll(int parentPosition, K... child) {
    synchronized (lock) {
      List<K> childs = childList.get(parentPosition);
      
      if (childs == null) {
        childs = new ArrayList<>();
      }

      Collections.addAll(childs, child);
      childList.put(parentPosition, childs);
    }
    notifyDataSetChanged();
  }

  /**
   * Parents are appended, and childs[i] goes to the first position equal to parents[i]. For
   * example, with parentList [A], addAll([A,B], la, lb) gives [A,A,B], puts la at 0 (replacing A's
   * children) and lb at 2. Parents beyond childs.length get no entry. No notifyDataSetChanged is
   * made here.
   */
  @SuppressWarnings("unchecked")
  public void addAll(T[] parents, List<K>... childs) {
    synchronized (lock) {
      Collections.addAll(parentList, parents);

      for (int i = 0; i < parents.length; i++) {
        int index = parentList.indexOf(parents[i]);

        if (i < childs.length) {
          List<K> child = childs[i];
          childList.put(index, child);
        }
      }
    }
  }

  public void removeChildAll(int parentPosition) {
    synchronized (lock) {
      // The group keeps an entry with an empty list, so getChildrenCount reports 0 for it.
      childList.put(parentPosition, new ArrayList<K>());
    }

    notifyDataSetChanged();
  }

  public int getGroupCount() {
    return parentList.size();
  }

  public int getChildrenCount(int groupPosition) {
    return childList.get(groupPosition) == null ? 0 : childList.get(groupPosition).size();
  }

  public Object getGroup(int groupPosition) {
    return parentList.get(groupPosition);
  }

  public Object getChild(int groupPosition, int childPosition) {
    // Has no null guard, so it must be called only within getChildrenCount. A group without an
    // entry would throw here.
    return childList.get(groupPosition).get(childPosition);
  }

  public long getGroupId(int groupPosition) {
    // Group ids are the positions themselves. Child ids are only the child position, so children
    // of different groups share ids.
    return groupPosition;
  }

  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  public boolean hasStableIds() {
    return true;
  }

  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  protected View createView(View convertView, ViewGroup parent, int resource, int[] viewIds) {
    // A recycled view is returned as-is and its cached sub-views are not rebuilt. The viewIds used
    // for a given layout must therefore stay the same across calls.
    if (convertView == null) {
      convertView = inflater.inflate(resource, parent, false);

      setDataHolder(convertView, viewIds);
    }

    return convertView;
  }

  private void setDataHolder(View convertView, int[] viewIds) {
    List<View> dataHolder = new ArrayList<>();
    
    for (int i = 0; i < viewIds.length; i++) {
      // findViewById yields null when an id is absent. The null is kept in place so indices still
      // match viewIds, and bindView skips it.
      View view = convertView.findViewById(viewIds[i]);
      
      dataHolder.add(view);
    }
    
    convertView.setTag(dataHolder);
  }

  /**
   * The i-th cached sub-view, viewIds[i] and properties[i] belong together, so properties must be
   * at least as long as viewIds. org.json's get throws JSONException when a key is missing, which
   * aborts the rest of the bind.
   */
  protected void bindView(JSONObject jsonObject, View convertView, ExpandableListAdapter<T, K>.ViewHolder holder) throws JSONException {
    int count = holder.getViewIds().length;
    @SuppressWarnings("unchecked")
    List<View> dataHolder = (List<View>) convertView.getTag();

    for (int counter = 0; counter < count; counter++) {
      View subView = dataHolder.get(counter);
      String key = holder.getProperties()[counter];

      if (subView != null) {
        setViews(subView, jsonObject.get(key));
      }
    }
  }

  protected JSONObject getJSONObject(Object object) throws JSONException {
    // Serialises the object with a new Gson and parses the result back, so field names become the
    // keys. For example, a field name="x" becomes {"name":"x"}.
    return new JSONObject(new Gson().toJson(object));
  }

  protected void setViews(View view, Object data) {
    String className = view.getClass().getName();
    String errorMessage = className + " not a valid Android View Object!";

    // Checkable is tested before TextView because a CheckBox is also a TextView. Views of any
    // other type make the bind throw.
    if (view instanceof Checkable) {
      setCheckable(view, data);
    } else if (view instanceof TextView) {
      setTextView(view, data);
    } else if (view instanceof ImageView) {
      setImageView(view, data);
    } else {
      throw new IllegalStateException(errorMessage);
    }
  }

  protected void setImageView(View view, Object data) {
    // An Integer is taken as a drawable resource id, and any other value goes through its string
    // form.
    if (data instanceof Integer) {
      setImageView(view, (Integer) data);
    } else {
      setViewImage(view, data.toString());
    }
  }

  protected void setCheckable(View v, Object data) {
    if (data instanceof Boolean) {
      ((Checkable) v).setChecked(((Boolean) data).booleanValue());
    } else {
      throw new IllegalStateException(v.getClass().getName() + " should be bound to a Boolean");
    }
  }

  /** Replaces the image contained by a view. */
  public void setViewImage(View v, String value) {
    // A numeric string is used as a drawable resource id. If parsing fails, the string is treated
    // as a Uri instead.
    try {
      ((ImageView) v).setImageResource(Integer.parseInt(value));
    } catch (NumberFormatException nfe) {
      ((ImageView) v).setImageURI(Uri.parse(value));
    }
  }

  /** Replaces the text of a view. */
  public void setTextView(View v, Object data) {
    ((TextView) v).setText(data.toString());
  }

  /** Replaces the image with image-id in a view. */
  public void setImageView(View v, Integer value) {
    ((ImageView) v).setImageResource(value.intValue());
  }

  /**
   * Pairs view ids with JSON property keys by index, as bindView reads them. Being an inner class,
   * it is created through an adapter instance.
   */
  public class ViewHolder {
    private int[] viewIds;
    private String[] properties;

    public ViewHolder(int[] viewIds, String[] properties) {
      this.setViewIds(viewIds);
      this.setProperties(properties);
    }

    public int[] getViewIds() {
      return viewIds;
    }

    public void setViewIds(int[] viewIds) {
      this.viewIds = viewIds;
    }

    public String[] getProperties() {
      return properties;
    }

    public void setProperties(String[] properties) {
      this.properties = properties;
    }

  }
}
