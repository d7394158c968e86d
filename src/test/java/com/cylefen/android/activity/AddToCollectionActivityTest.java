/*
 * Checks the screen that adds one collection item to the signed-in user's collections. openAdd
 * walks from Collections to the first collection's seventh row and opens that item once per test,
 * keeping it in a field. Each call then presses Add and waits until the progress bar is gone, so
 * the check boxes show the loaded memberships. The test toggles boxes and compares what standIn
 * records for collections 1101 and 1102, first after Cancel and then after OK.
 */
package com.cylefen.android.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cylefen.android.AppTestBase;
import com.cylefen.android.activity.listviews.CollectionItemsActivity;
import com.cylefen.android.activity.listviews.CollectionsActivity;
import com.versico.android.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AddToCollectionActivityTest extends AppTestBase {

	/**
	 * Null until the first openAdd call, so sign-in and navigation run only once in a test and
	 * later calls only press Add again.
	 */
	private ViewItemActivity item;

	/**
	 * The plain item of "My Project", which no other collection holds.
	 */
	private AddToCollectionActivity openAdd() {
		if (item == null) {
			signIn(1);
			CollectionsActivity collections = openFromMenu(launchHome(), R.id.leftmenu_collections);
			clickRow((ListView) collections.findViewById(R.id.listView1), 0);
			CollectionItemsActivity items = open(collections);
			clickRow((ListView) items.findViewById(R.id.listView1), 6);
			item = open(items);
		}
		click(item, R.id.btnBottomAdd);
		ActivityController<AddToCollectionActivity> add = follow(item);
		assertTrue(waitFor(() -> add.get().findViewById(R.id.updatingBar).getVisibility() == View.GONE));
		return add.get();
	}

	private static CheckBox box(AddToCollectionActivity add, int row) {
		ListView list = (ListView) add.findViewById(R.id.listView1);
		// Asks the adapter for a new row view with no view to reuse, so each call reads the
		// checked state the adapter holds now rather than a view on screen.
		return (CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.radioButton1);
	}

	@Test
	public void okSendsTheChangedCollectionsAndCancelNothing() {
		AddToCollectionActivity add = openAdd();
		assertEquals("Roof Care Checklist", text(add, R.id.pageSubTitle));
		assertEquals("My Project", box(add, 0).getText().toString());
		assertTrue(box(add, 0).isChecked());
		assertFalse(box(add, 1).isChecked());
		assertEquals(2, ((android.widget.ProgressBar) add.findViewById(R.id.updatingBar)).getProgress());

		box(add, 1).performClick();
		// Box 1 was ticked just before, so Cancel is tested with a real change pending.
		click(add, R.id.btnBottomCancel);
		assertTrue(add.isFinishing());
		settle();
		// After Cancel, collection 1102 still holds only its earlier item, so the ticked box was
		// not sent.
		assertEquals(Arrays.asList("Documents-402"), standIn.itemsInCollection(1102));

		add = openAdd();
		box(add, 1).performClick();
		// Ticking box 1 and clearing box 0 moves the item, so after OK it must appear in 1102 and
		// be gone from 1101.
		box(add, 0).performClick();
		click(add, R.id.btnBottomOK);
		assertTrue(add.isFinishing());
		assertTrue(waitFor(() -> standIn.itemsInCollection(1102).contains("Content-906")));
		assertFalse(standIn.itemsInCollection(1101).contains("Content-906"));
	}
}
