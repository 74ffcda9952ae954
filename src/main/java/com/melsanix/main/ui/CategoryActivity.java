/*
 * Shows the category list. With launch extras it uses the category2 layout, and if a serialized
 * "category" is present it switches to single-page mode. Without extras it uses the default layout
 * with a null category.
 */
package com.melsanix.main.ui;

import com.melsanix.main.R;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.melsanix.main.pojo.Category;
import com.melsanix.main.ui.widgetmanager.CategoryListManager;

public class CategoryActivity extends FrameworkActivity {
	private Category mcat = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			setContentView(R.layout.category2);
			mcat = (Category) b.getSerializable("category");
			if (mcat != null) {
				SetSinglePageMode();
			}
		} else
			setContentView(R.layout.category);

		showCategoryList();
	}

	private void showCategoryList() {
		LinearLayout categoryList = (LinearLayout) findViewById(R.id.category_list);
		// mcat may be null here, both when there are no extras and when the extras lack
		// "category".
		new CategoryListManager(this, categoryList, mcat).show();
	}
}
