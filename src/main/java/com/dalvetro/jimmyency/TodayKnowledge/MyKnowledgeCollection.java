/*
 * Lists collected knowledge items in a single-column grid under a toolbar that serves as the
 * action bar. The adapter inflates item_todaykonwledge_collect for each row and reports a fixed
 * count of 20 rows with one view type. Binding leaves each inflated row as it is, so every row
 * looks the same.
 */
package com.dalvetro.jimmyency.TodayKnowledge;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvetro.jimmyency.BaseActivity;
import com.dalvetro.jimmyency.R;

//收藏知识
public class MyKnowledgeCollection extends BaseActivity {
    RecyclerView todayKnColRecyclerView;
    long lastClick = 0;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_knowledge_collection);
        toolbar = (Toolbar) findViewById(R.id.mykonwledge_collection_toolbar_tag);
        // Zero insets let the toolbar's content reach both of its edges.
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        todayKnColRecyclerView = (RecyclerView) findViewById(R.id.myknowledge_toolbar_recyclerView);

        // A span count of 1 gives one item per row.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 1);

        todayKnColRecyclerView.setLayoutManager(mGridLayoutManager);

        MyRecyclerViewAdapter mMyRecyclerViewAdapter = new MyRecyclerViewAdapter(this);

        todayKnColRecyclerView.setAdapter(mMyRecyclerViewAdapter);
    }

    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyViewHolder> {

        private LayoutInflater mLayoutInflater;

        public MyRecyclerViewAdapter(Activity context) {
            mLayoutInflater = context.getLayoutInflater();
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the layout_ attributes on the item's root are not
            // applied from the parent.
            View layoutView = mLayoutInflater.inflate(R.layout.item_todaykonwledge_collect, null);
            return new MyViewHolder(layoutView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder viewHolder, int position) {
        }

        @Override
        public int getItemCount() {
            // The count is a constant 20 and does not depend on any data.
            return 20;
        }

        @Override
        public int getItemViewType(int position) {
            // A single constant view type lets every row reuse holders from the same pool.
            return 1;
        }
    }

    /**
     * The holder keeps only the row view and caches no child views.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }

}
