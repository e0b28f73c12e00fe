/*
 * Routes data-binding lookups through a chain of mappers. Only an instance of exactly this class
 * builds the chain, and it does so lazily on first use: the app's DataBinderMapperImpl comes
 * first, then its dependencies depth-first, with each class added once. Each lookup asks the
 * mappers in order and returns the first hit. Subclasses get an empty chain, so a lookup they
 * don't override answers null or 0.
 */
package android.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The mapper the data-binding runtime (library 1.3.1) creates under this name, in the 3.x form the
 * committed mappers extend. The instance the runtime creates answers through the app's mapper and
 * the mappers it depends on; a subclass answers for its own layouts.
 */
public class DataBinderMapper {

    static final int TARGET_MIN_SDK = 16;

    private List<DataBinderMapper> mappers;

    private List<DataBinderMapper> mappers() {
        // Without this check, a subclass that doesn't override a lookup would build its own chain,
        // find itself in it, and call itself again without end.
        if (getClass() != DataBinderMapper.class) {
            return Collections.emptyList();
        }
        if (mappers == null) {
            mappers = new ArrayList<>();
            addMapper(new com.dradario.beat.maker.star.dancing.rhythm.game.DataBinderMapperImpl());
        }
        return mappers;
    }

    private void addMapper(DataBinderMapper mapper) {
        // Deduplicating by class stops cycles and repeats. For example, if the app depends on A
        // and B and both depend on C, the chain is app, A, C, B.
        for (DataBinderMapper added : mappers) {
            if (added.getClass() == mapper.getClass()) {
                return;
            }
        }
        mappers.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            addMapper(dependency);
        }
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, views, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    public int getLayoutId(String tag) {
        for (DataBinderMapper mapper : mappers()) {
            int layoutId = mapper.getLayoutId(tag);
            // Zero means not found, so the first mapper that returns a non-zero id wins.
            if (layoutId != 0) {
                return layoutId;
            }
        }
        return 0;
    }

    public String convertBrIdToString(int id) {
        for (DataBinderMapper mapper : mappers()) {
            String name = mapper.convertBrIdToString(id);
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
