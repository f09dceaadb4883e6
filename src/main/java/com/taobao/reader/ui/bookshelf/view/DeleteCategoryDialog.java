/*
 * A bottom dialog with three buttons, reporting the user's choice through a
 * DeleteCategoryListener. Delete and don't-delete call their callbacks and set a flag before
 * dismissing. The dismiss listener calls cancel() only when that flag is still false, so plain
 * cancelling or any other dismissal reports cancel. It then resets the flag for the next showing.
 */
package com.taobao.reader.ui.bookshelf.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.taobao.reader.R;

import unnamed.BottomDialog;

public class DeleteCategoryDialog extends BottomDialog implements
		View.OnClickListener {

	/**
	 * Set only after deleteBook or dontDeleteBook has been called on a non-null listener. It tells
	 * the dismiss listener to skip cancel().
	 */
	private boolean mIsCategoryDeleted;

	private DeleteCategoryListener mDeleteCategoryListener;

	public DeleteCategoryDialog(Activity activity,
			DeleteCategoryListener deleteCategoryListener) {
		super(activity);

		mIsCategoryDeleted = false;

		View deleteCategoryBtn = findViewById(R.id.btn_delete_book);
		deleteCategoryBtn.setOnClickListener(this);
		View notDeleteCategoryBtn = findViewById(R.id.btn_dont_delete_book);
		notDeleteCategoryBtn.setOnClickListener(this);
		View cancelBtn = findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);

		mDeleteCategoryListener = deleteCategoryListener;
		
		// mOnDismissListener is set by a field initializer, which Java runs after the super
		// constructor and before this body, so it is already non-null here.
		if(mOnDismissListener !=null){
			setOnDismissListener(mOnDismissListener);
		}
	}

	@Override
	protected View getView(Dialog dialog) {
		return inflateView(R.layout.bookshelf_delete_category_dialog);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_delete_book) {
			if (mDeleteCategoryListener != null) {
				mDeleteCategoryListener.deleteBook();
				mIsCategoryDeleted = true;
			}
			// Dismissing runs the dismiss listener, which sees the flag set and does not also
			// report cancel.
			super.dismiss();
		} else if (id == R.id.btn_dont_delete_book) {
			if (mDeleteCategoryListener != null) {
				mDeleteCategoryListener.dontDeleteBook();
				mIsCategoryDeleted = true;
			}
			super.dismiss();
		} else if (id == R.id.btn_cancel) {
			// The flag is still false here, so the dismiss listener reports cancel().
			super.dismiss();
		}

	}

	public interface DeleteCategoryListener {
		void deleteBook();

		void dontDeleteBook();

		void cancel();
	}
	
	final DialogInterface.OnDismissListener mOnDismissListener =
        new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (!mIsCategoryDeleted) {
                    if (mDeleteCategoryListener != null) {
                    	mDeleteCategoryListener.cancel();
                    }
                	
                }
                // Reset so a dialog that is shown again starts from the cancel case.
                mIsCategoryDeleted = false;
            }
        };
}
