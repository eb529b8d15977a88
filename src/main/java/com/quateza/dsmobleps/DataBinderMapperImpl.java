/*
 * Maps layout ids and tag names to data-binding objects for this module and chains to the
 * library's base adapter mapper. Both lookup tables are static and nearly empty, so binder
 * requests return null and unknown tags resolve to 0.
 */
package com.quateza.dsmobleps;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // checking tag
    if (layoutIdsRequiringTag.get(layoutId) > 0) {
      if (view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }

    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
    // A null or empty array returns before view[0] is read.
    if(view == null || view.length == 0) {
        return null;
    }
    // checking tag
    if (layoutIdsRequiringTag.get(layoutId) > 0) {
      if (view[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }

    return null;
  }

  private static final SparseIntArray layoutIdsRequiringTag = new SparseIntArray(0);

  @Override
  public int getLayoutId(String tag) {
    // A null tag and a tag absent from idByName both yield 0.
    if(tag == null) {
        return 0;
    }
    Integer tmpVal = LayoutIdMap.idByName.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int layoutId) {
    // Only id 0 has a name, "_all", matching BindingIds.all; any other id gives null.
    return LayoutNameMap.namesById.get(layoutId);
  }


    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // The framework also consults each mapper returned here.
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    private static class LayoutIdMap {
    final static HashMap<String, Integer> idByName = new HashMap<String, Integer>(0);

    }

  private static class LayoutNameMap {
    final static SparseArray<String> namesById = new SparseArray<String>(1);

    static {
      namesById.put(0, "_all");
    }

  }

}
