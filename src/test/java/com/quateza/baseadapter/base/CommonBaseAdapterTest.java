/*
 * Drives HistortyListNewAdapter under Robolectric without laying out a screen. Rows come from JSON
 * pages and are bound by hand through createViewHolder and bindViewHolder. The test checks the
 * footer's text and the load-more callbacks recorded in loadMoreCalls as the footer moves from
 * loading to end. The header takes position 0, so data row n sits at position n + 1, and the
 * footer follows the last row.
 */
package com.quateza.baseadapter.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quateza.adapter.HistortyListNewAdapter;
import com.quateza.baseadapter.ViewHolder;
import com.quateza.bean.TestCardBean;
import com.quateza.dsmobleps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.emv.net.OnLoadMoreListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonBaseAdapterTest {

    /**
     * Holds the isReTry flag of each onLoadMore call, in call order; only its size is checked, so
     * each entry counts as one request for another page.
     */
    private final List<Boolean> loadMoreCalls = new ArrayList<>();

    /**
     * Builds count cards numbered from first by parsing JSON with Gson, so each bankName is "bank"
     * plus its number; page(10, 3) gives bank10 to bank12.
     */
    private static List<TestCardBean> page(int first, int count) {
        List<TestCardBean> cards = new ArrayList<>();
        for (int i = first; i < first + count; i++) {
            cards.add(new Gson().fromJson("{\"bankName\":\"bank" + i + "\",\"status\":1}", TestCardBean.class));
        }
        return cards;
    }

    /**
     * Does the two steps RecyclerView would do: it creates a holder for the view type the adapter
     * reports at position, then binds it there. This lets a header, row or footer be checked
     * without layout.
     */
    private static ViewHolder bind(RecyclerView parent, HistortyListNewAdapter adapter, int position) {
        ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /**
     * Reads the footer message as the last child of the one group wrapped by the footer's root; a
     * layout that puts the text elsewhere makes the cast fail.
     */
    private static CharSequence footerText(ViewHolder footer) {
        ViewGroup shown = (ViewGroup) ((ViewGroup) footer.itemView).getChildAt(0);
        return ((TextView) shown.getChildAt(shown.getChildCount() - 1)).getText();
    }

    /** The card-test history as CardtestActivity sets it up: a header, then 10 rows a page. */
    @Test
    public void showsLoadingThenThePageAndTheEndWhenAPageComesBackShort() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        HistortyListNewAdapter adapter = new HistortyListNewAdapter(activity, null, true);
        adapter.addHeaderView(LayoutInflater.from(activity).inflate(R.layout.layout_credit_header, null));
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setLoadFailedView(R.layout.load_failed_layout);
        adapter.setLoadEndView(R.layout.load_end_layout);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReTry) {
                loadMoreCalls.add(isReTry);
            }
        });

        // The loading view is shown before the first page is set, so after ten rows arrive the
        // count is 1 header + 10 rows + 1 footer = 12.
        adapter.showLoadingView();
        adapter.setNewData(page(0, 10));
        assertEquals(12, adapter.getItemCount());
        assertEquals("bank9", ((TextView) bind(recyclerView, adapter, 10).itemView.findViewById(R.id.tv_bankName)).getText());
        ViewHolder footer = bind(recyclerView, adapter, 11);
        assertEquals(activity.getString(R.string.load_loading), footerText(footer));
        // The loading footer in view asks for the next page, once until that page is set.
        adapter.bindViewHolder(footer, 11);
        // Both binds of position 11 are counted here; a second entry would mean every bind fires a
        // request.
        assertEquals(1, loadMoreCalls.size());

        // Three rows is fewer than the ten a page holds, and the end view replaces the loading
        // footer: 1 + 13 + 1 = 15 items, with bank12 at position 13.
        adapter.setLoadMoreData(page(10, 3));
        adapter.showLoadEndView();
        assertEquals(15, adapter.getItemCount());
        assertEquals("bank12", ((TextView) bind(recyclerView, adapter, 13).itemView.findViewById(R.id.tv_bankName)).getText());
        assertEquals(activity.getString(R.string.load_end), footerText(bind(recyclerView, adapter, 14)));
        // Binding the end footer asks for nothing, so the count stays at the single call made
        // while loading.
        assertEquals(1, loadMoreCalls.size());
    }
}
