/*
 * Serves as the base adapter for paged lists, where data mixes content items with
 * LoadingViewObject and ErrorViewObject sentinel rows. Sentinels map to two reserved view types
 * and go to the subclass's loading and error hooks, and every other position uses the subclass's
 * getItemType, onCreateView and onBindView. Binding a row within loadMorePos of the end calls
 * LoaderCallbacks.loadNextItems once and clears hasMore until updateData sets it again. Callers
 * append or replace pages through updateData and add or remove a trailing loader or error row
 * around each fetch.
 */
package com.obrono.intelli.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.obrono.intelligentgallery.entities.ErrorViewObject;
import com.obrono.intelligentgallery.entities.LoadingViewObject;

import java.util.ArrayList;
import java.util.List;

public abstract class InfiniteLoadMoreRecyclerAdapter <T> extends RecyclerView.Adapter <ViewHolder>
{
	/**
	 * Placed at the top of the int range so they stay clear of the smaller type values a subclass
	 * returns from getItemType.
	 */
	protected static final int EXTRA_LOADING_TYPE = Integer.MAX_VALUE;
	protected static final int EXTRA_ERROR_TYPE = Integer.MAX_VALUE-1;

	private LoaderCallbacks callbacks;

	protected List <T> data = new ArrayList <>();

	private boolean hasMore = true;

	/**
	 * This is how many rows from the end a bind must reach to ask for the next page. With the
	 * default 0, position >= count never holds, so no request is made until a positive offset is
	 * set.
	 */
	private int loadMorePos = 0;

	@Override
	final public int getItemViewType(int position)
	{
		if (data.get(position) instanceof LoadingViewObject)
		{
			return EXTRA_LOADING_TYPE;
		}
		if (data.get(position) instanceof ErrorViewObject)
		{
			return EXTRA_ERROR_TYPE;
		}
		return getItemType(position);
	}

	@Override
	final public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		switch (viewType)
		{
			case EXTRA_ERROR_TYPE:
			{
				return onCreateErrorView(inflater, parent);
			}
			case EXTRA_LOADING_TYPE:
			{
				return onCreateLoadingView(inflater, parent);
			}
			default:
			{
				return onCreateView(inflater, parent, viewType);
			}
		}
	}

	@Override
	final public void onBindViewHolder(ViewHolder holder, int position)
	{
		// Runs before the type switch, so binding a loader or error row can also trigger a
		// request.
		shouldLoadMore(position);

		switch (getItemViewType(position))
		{
			case EXTRA_ERROR_TYPE:
			{
				onBindErrorView(holder);
				break;
			}
			case EXTRA_LOADING_TYPE:
			{
				onBindLoadingView(holder);
				break;
			}
			default:
			{
				onBindView(holder, position);
				break;
			}
		}
	}

	@Override
	public int getItemCount()
	{
		return data == null ? 0 : data.size();
	}

	protected abstract ViewHolder onCreateLoadingView(LayoutInflater inflater, ViewGroup parent);

	protected abstract ViewHolder onCreateView(LayoutInflater inflater, ViewGroup parent, int viewType);

	protected abstract ViewHolder onCreateErrorView(LayoutInflater inflater, ViewGroup parent);

	protected abstract void onBindView(ViewHolder holder, int position);

	protected abstract int getItemType(int position);

	protected abstract void onBindLoadingView(ViewHolder holder);

	protected abstract void onBindErrorView(ViewHolder holder);

	public abstract ImageView getImage(ViewHolder holder);

	public void setCallbacks(LoaderCallbacks callbacks)
	{
		this.callbacks = callbacks;
	}

	public void setLoadMoreOffset(int offset)
	{
		this.loadMorePos = offset;
	}

	/**
	 * hasMore is stored first, so the next request near the end happens only if the caller passes
	 * true here.
	 */
	public synchronized void updateData(@NonNull List <T> itemList, boolean hasMore, boolean reset)
	{
		this.hasMore = hasMore;
		if (reset)
		{
			refreshData(itemList);
		}
		else
		{
			addData(itemList);
		}
	}

	public void addLoader()
	{
		addItem(new LoadingViewObject());
	}

	public void addErrorView()
	{
		addItem(new ErrorViewObject());
	}

	/**
	 * The method's own T hides the class's T, and the cast is unchecked. A wrong type therefore
	 * fails only at the caller's assignment, with a ClassCastException.
	 */
	public <T> T getItem(int position)
	{
		return (T) data.get(position);
	}

	/**
	 * Removes the last row only if it is a loader, so an empty list or a list with no trailing
	 * loader is left unchanged.
	 */
	public void removeLoader()
	{
		if(data.size() > 0)
		{
			int posLastItem = data.size() - 1;
			if (data.get(posLastItem) instanceof LoadingViewObject)
			{
				removeItem(posLastItem);
			}
		}
	}

	public void removeErrorView()
	{
		if(data.size() > 0)
		{
			int posLastItem = data.size() - 1;
			if (data.get(posLastItem) instanceof ErrorViewObject)
			{
				removeItem(posLastItem);
			}
		}
	}

	public void addItem(Object object)
	{
		// The unchecked cast lets sentinel objects sit in List<T>, because erasure means no type
		// check happens at runtime.
		data.add((T) (object));
		Log.d("addItem", "log-");
		notifyItemInserted(data.size()-1);
	}

	public void removeItem(int itemPosition)
	{
		data.remove(itemPosition);
		Log.d("removeItem", "log-");
		notifyItemRemoved(itemPosition);
	}

	public void refreshItem(int itemPosition, Object object)
	{
		data.remove(itemPosition);
		// Remove then add at the same index puts the object in that slot, and only a change (not a
		// move) is reported.
		data.add(itemPosition, (T) object);
		Log.d("refreshItem", "log-");
		notifyItemChanged(itemPosition);
	}

	private void addData(@NonNull List <T> itemList)
	{
		int oldSize = data.size();
		data.addAll(itemList);
		Log.d("addData", "log-");
		// The range starts at the old end: 20 existing items plus 10 new ones report positions 20
		// to 29 as inserted.
		notifyItemRangeInserted(oldSize, itemList.size());
	}

	private void refreshData(@NonNull List <T> itemList)
	{
		Log.d("refreshData", "log-");
		int itemCount = data.size();
		data.clear();
		// The removal of all old rows is reported before the new rows are inserted at 0, keeping
		// the notifications consistent with each step of the list's contents.
		notifyItemRangeRemoved(0, itemCount);

		if (itemList.size() > 0)
		{
			data.addAll(itemList);
			notifyItemRangeInserted(0, itemList.size());
		}
	}

	/**
	 * Call this in cases where data items are cached locally and not loaded from
	 * server.
	 */
	public void refreshData()
	{
		Log.d("refreshData", "log-");
		this.notifyDataSetChanged();
	}

	private void shouldLoadMore(int position)
	{
		// With 30 rows and an offset of 5, binding position 25 or later triggers the request.
		if (position >= getItemCount() - loadMorePos)
		{
			if (hasMore)
			{
				// Cleared before the callback so that binding more rows near the end does not
				// request the same page again.
				hasMore = false;

				if (callbacks != null)
				{
					callbacks.loadNextItems();
				}
			}
		}
	}

	public ArrayList <T> getDataSet(){
		// The cast holds only while data refers to an ArrayList, as it does after the field
		// initialiser.
		return (ArrayList <T>) data;
	}

	public interface LoaderCallbacks
	{
		void loadNextItems();
	}
}
