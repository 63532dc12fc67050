/*
 * Base for fragments that give a ListView an inflated header and a footer cut to a fraction of its
 * natural height. Subclasses choose the layouts by overriding the resource-id hooks and
 * splitFooter. setListFooterAndHeader is the entry point: it runs the header step first and then
 * the footer step. Inflation uses the activity stored in the shared static field.
 */
package com.telvitia.fragment;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.telvitia.application.BaseFragment;
import com.telvitia.payporte.R;

abstract public class MainPageFragment extends BaseFragment {
	protected View listViewHeader;
	protected View listViewFooter;
	/**
	 * Static, so every subclass instance shares one activity; getLayoutInflater reads it, so it
	 * must be set before a header is added.
	 */
	protected static FragmentActivity fragmentActivity;
	
	protected int getFooterResourceId(){
		return R.layout.layout_list_view_footer_1;
	}

	protected int getHeaderResourceId(){
		return R.layout.layout_list_view_footer_1;
	}
	
	protected void setListFooterAndHeader(ListView mainListView) {
		setListHeader(mainListView);
		setListFooter(mainListView);
	}

	protected void setListFooter(ListView mainListView) {
		if (mainListView.getFooterViewsCount() == 0 && splitFooter()) {
		}
	}

	protected void setListHeader(ListView mainListView) {
		if (mainListView.getFooterViewsCount() == 0) {
			setListHeader(mainListView, getLayoutInflater());
		}
	}

	/**
	 * The inflater comes from the stored activity's system service, not from the fragment.
	 */
	protected LayoutInflater getLayoutInflater() {
		return (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	protected void setListHeader(final ListView mainListView,
			LayoutInflater inflater) {
	
		// Inflated with a null root and no attach, so the view has no layout params until the
		// ListView supplies them in addHeaderView.
		listViewHeader = inflater.inflate(getHeaderResourceId(), null, false);
		mainListView.addHeaderView(listViewHeader);
	}
	
	protected void setPlanListFooter(final ListView mainListView,
			LayoutInflater inflater) {
		
		listViewHeader = inflater.inflate(getFooterResourceId(), null, false);
		mainListView.addFooterView(listViewHeader);
	}
	

	// adds the footer, shrunk to a fraction of its measured height
	protected void setListFooter(final ListView mainListView,
			LayoutInflater inflater) {
		listViewFooter = inflater.inflate(getFooterResourceId(), null, false);
		// A measure spec of 0 is UNSPECIFIED, so the footer reports its natural height before it
		// is shortened.
		listViewFooter.measure(0, 0);
		int height = listViewFooter.getMeasuredHeight();
		// Float division then truncation: a 130 px footer becomes 100 px, and a 100 px footer
		// becomes 76 px (76.9 truncated).
		int newHeight = (int) (height / 1.3F);
		// ListView children need AbsListView.LayoutParams; only the reduced height matters here,
		// and the width is passed as 0.
		AbsListView.LayoutParams listParameters = new AbsListView.LayoutParams(0, newHeight);
		listViewFooter.setLayoutParams(listParameters);
		mainListView.addFooterView(listViewFooter);

	}

	/**
	 * Hook that subclasses override; the default is true.
	 */
	protected boolean splitFooter() {
		return true;
	}

}
