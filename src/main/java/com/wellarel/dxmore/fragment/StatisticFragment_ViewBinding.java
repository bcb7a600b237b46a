/*
 * Connects StatisticFragment's view fields to the matching views in its layout and releases them
 * again. The constructor resolves all 19 fields by resource ID, among them a SmartRefreshLayout, a
 * LineChart, a SuperExpandableListView, two radio buttons with their group and two empty-state
 * layouts. Each lookup throws if the ID is missing or the view has another type. unbind may run
 * only once: it clears the stored target, then nulls every field.
 */
package com.wellarel.dxmore.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.view.SuperExpandableListView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class StatisticFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment only between construction and unbind; null here marks the bindings as
   * already cleared.
   */
  private StatisticFragment target;

  /**
   * source must be the root of the fragment's inflated layout, because every ID below is searched
   * for under it.
   */
  public StatisticFragment_ViewBinding(StatisticFragment target, View source) {
    this.target = target;

    // The field named swipeRefreshLayout is bound to a SmartRefreshLayout, so its declared type in
    // StatisticFragment must accept that class.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.sr_statistic_refresh, "field 'swipeRefreshLayout'", SmartRefreshLayout.class);
    target.lineChart = Utils.findRequiredViewAsType(source, R.id.line_chart, "field 'lineChart'", LineChart.class);
    target.callSum = Utils.findRequiredViewAsType(source, R.id.call_sum, "field 'callSum'", TextView.class);
    target.answerSum = Utils.findRequiredViewAsType(source, R.id.answer_sum, "field 'answerSum'", TextView.class);
    target.callLongSum = Utils.findRequiredViewAsType(source, R.id.call_long_sum, "field 'callLongSum'", TextView.class);
    target.callDay = Utils.findRequiredViewAsType(source, R.id.call_day, "field 'callDay'", TextView.class);
    target.answerDay = Utils.findRequiredViewAsType(source, R.id.answer_day, "field 'answerDay'", TextView.class);
    target.callLongDay = Utils.findRequiredViewAsType(source, R.id.call_long_day, "field 'callLongDay'", TextView.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.tree_view_simple, "field 'listview'", SuperExpandableListView.class);
    // rb_map and rb_list are bound apart from their group rg_select, so the fragment holds
    // references to both the buttons and the group.
    target.rb_map = Utils.findRequiredViewAsType(source, R.id.rb_statistic_map, "field 'rb_map'", RadioButton.class);
    target.rb_list = Utils.findRequiredViewAsType(source, R.id.rb_statistic_list, "field 'rb_list'", RadioButton.class);
    target.rg_select = Utils.findRequiredViewAsType(source, R.id.rg_select, "field 'rg_select'", RadioGroup.class);
    target.ll_chart = Utils.findRequiredViewAsType(source, R.id.call_log_chart, "field 'll_chart'", LinearLayout.class);
    target.ll_list = Utils.findRequiredViewAsType(source, R.id.call_log_list, "field 'll_list'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.TvRefresh = Utils.findRequiredViewAsType(source, R.id.tv_refresh, "field 'TvRefresh'", TextView.class);
    target.TvSendLeader = Utils.findRequiredViewAsType(source, R.id.tv_send_leader, "field 'TvSendLeader'", TextView.class);
    // LLCallEmpty and LLMapEmpty are bound like every other view, so both layouts must exist in
    // the layout even while hidden.
    target.LLCallEmpty = Utils.findRequiredViewAsType(source, R.id.ll_call_empty, "field 'LLCallEmpty'", LinearLayout.class);
    target.LLMapEmpty = Utils.findRequiredViewAsType(source, R.id.ll_map_empty, "field 'LLMapEmpty'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    StatisticFragment target = this.target;
    // A second unbind throws here instead of silently nulling fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each of the 19 fields is set to null so the fragment stops referring to the old views after
    // unbinding.
    target.swipeRefreshLayout = null;
    target.lineChart = null;
    target.callSum = null;
    target.answerSum = null;
    target.callLongSum = null;
    target.callDay = null;
    target.answerDay = null;
    target.callLongDay = null;
    target.listview = null;
    target.rb_map = null;
    target.rb_list = null;
    target.rg_select = null;
    target.ll_chart = null;
    target.ll_list = null;
    target.scrollView = null;
    target.TvRefresh = null;
    target.TvSendLeader = null;
    target.LLCallEmpty = null;
    target.LLMapEmpty = null;
  }
}
