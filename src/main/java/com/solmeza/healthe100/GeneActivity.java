/*
 * Shows a grid of gene-topic tiles and opens a detail screen for the tapped one. onCreate loads
 * the tile captions into names, then builds the action bar and the grid. GeneAdapter reads names
 * for the tile count and captions, and imgIds for each tile's drawable, both by grid position.
 * onItemClick uses that same position to pick which screen to start, and the action bar's left
 * button closes the activity.
 */
package com.solmeza.healthe100;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.branemex.health.e100.R;

public class GeneActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView gv_gene;
    /**
     * Tile drawables indexed by grid position; getView reads imgIds[position] for every position
     * that getCount (names.length) allows, so this array and the gene_names array are read in
     * step.
     */
    private int[] imgIds = {R.drawable.selector_gene_1, R.drawable.selector_gene_2, R.drawable.selector_gene_3,
            R.drawable.selector_gene_4, R.drawable.selector_gene_5};
    /**
     * Tile captions, filled in init; onCreate runs init before the adapter exists because getCount
     * reads names.length.
     */
    private String[] names;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_gene);
        init();
        setupRootLayout();

    }

    private void init() {
        names = getResources().getStringArray(R.array.gene_names);
    }

    private void setupRootLayout() {
        setupActionBar();
        setupView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void setupView() {
        gv_gene = (GridView) findViewById(R.id.gv_gene);
        // A transparent selector hides the grid's own press highlight, leaving each tile's
        // background drawable as the only visual feedback on touch.
        gv_gene.setSelector(new ColorDrawable(Color.TRANSPARENT));
        GeneAdapter adapter = new GeneAdapter();
        gv_gene.setAdapter(adapter);
        gv_gene.setOnItemClickListener(this);
    }

    private void setupActionBar() {
        getActivityHelper().setActionBarTitle("基因");
        getActivityHelper().setupActionLeftButton("返回", this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is the grid index, so case 0 is the first tile; the order of these cases
        // must match the order of names and imgIds.
        Intent intent = null;
        switch (position) {
            case 0:
                intent = new Intent(getApplicationContext(), LearnToSeeReportActivity.class);
                break;
            case 1:
                intent = new Intent(getApplicationContext(), HealthGuidanceVerifyActivity.class);
                break;
            case 2:
                intent = new Intent(getApplicationContext(), CaseWitnessActivity.class);
                break;
            case 3:
                intent = new Intent(getApplicationContext(), CommonQuestionActivity.class);
                break;
            case 4:
                intent = new Intent(getApplicationContext(), ClinicalIndicatorsActivity.class);
                break;
            case 5:
                intent = new Intent(getApplicationContext(), OnlineConsultationActivity.class);
                break;
        }
        startActivity(intent);
    }


    /**
     * Only the action bar's left button is registered with this listener, in setupActionBar, and
     * it closes the screen.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.actionbar_left_btn:
                finish();
                break;
        }

    }


    /**
     * Serves one tile per entry in names; getItem and getItemId return fixed placeholders, so
     * callers must work by position.
     */
    private class GeneAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return names.length;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GeneViewHolder holder;
            // A new row is inflated and its child views looked up once; a recycled row carries its
            // holder in its tag, so scrolling avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new GeneViewHolder();
                convertView = View.inflate(GeneActivity.this, R.layout.item_gene, null);
                holder.iv_gene = (ImageView) convertView.findViewById(R.id.iv_gene);
                holder.tv_gene = (TextView) convertView.findViewById(R.id.tv_gene);
                convertView.setTag(holder);
            } else {
                holder = (GeneViewHolder) convertView.getTag();
            }

            // Both values are set on every call because a recycled row still shows the drawable
            // and text of the position it last held.
            holder.iv_gene.setBackgroundResource(imgIds[position]);
            holder.tv_gene.setText(names[position]);

            return convertView;
        }
    }

    private class GeneViewHolder {
        public ImageView iv_gene;
        public TextView tv_gene;
    }
}
