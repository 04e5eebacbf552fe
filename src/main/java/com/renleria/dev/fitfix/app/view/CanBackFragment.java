/*
 * Base fragment that talks to its host activity through three optional interfaces: back presses,
 * page changes and fragment switches. onBackPressed and changePage look up the activity on each
 * call and do nothing if it lacks the interface. The fragment-switch listener is instead saved in
 * onAttach and later used by switchContent. mCanBack decides whether back presses reach the
 * activity.
 */
package com.renleria.dev.fitfix.app.view;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class CanBackFragment extends Fragment
{
  /**
   * Defaults to true, so back presses are passed on unless a subclass turns this off.
   */
  private boolean mCanBack = true;
  
  /**
   * Only stored and exposed here; nothing in this class reads it.
   */
  private boolean refresh = false;

  public boolean isRefresh() {
    return refresh;
}

public void setRefresh(boolean refresh) {
    this.refresh = refresh;
}

public boolean ismCanBack()
  {
    return mCanBack;
  }
  
  public void setmCanBack(boolean mCanBack)
  {
    this.mCanBack = mCanBack;
  }

  public interface OnChangeSelectedFragmentListener
  {
    public void onChangeSelectedFragment(CanBackFragment from, CanBackFragment to, boolean toAnim);
  }

  public interface OnBackPressedFragmentListener
  {
    public void onBackPressedFragment(CanBackFragment fragment);
  }
  
  public interface OnChangePageListener {
	  public void onChangePage(int index);
  }

  private OnChangeSelectedFragmentListener selectedListener;

  private OnBackPressedFragmentListener backPressedListener;

  public OnChangeSelectedFragmentListener getChangeSelectedFragmentListener()
  {
    return this.selectedListener;
  }
  
  public OnBackPressedFragmentListener getBackPressedFragmentListener()
  {
    return this.backPressedListener;
  }

  // 监听接口获取
  public void onBackPressed()
  {
    // When mCanBack is false, the press stops here and the activity is not told.
    if (ismCanBack()) {
      try
      {
        if (this.getActivity() instanceof OnBackPressedFragmentListener)
        {
          // The field is reassigned from the current activity on every press, not cached.
          this.backPressedListener = (OnBackPressedFragmentListener) this.getActivity();
          this.backPressedListener.onBackPressedFragment(this);
        }
      }
      catch (ClassCastException e)
      {
        throw new ClassCastException(this.getActivity().toString() + " must implement OnBackPressedFragmentListener");
      }
    }
  }
  
  public void changePage(int index) {
    try
    {
      // A host without OnChangePageListener makes this a no-op.
      if (this.getActivity() instanceof OnChangePageListener)
      {
    	  OnChangePageListener changePageListener = (OnChangePageListener) this.getActivity();
    	  changePageListener.onChangePage(index);
      }
    }
    catch (ClassCastException e)
    {
      throw new ClassCastException(this.getActivity().toString() + " must implement OnChangePageListener");
    }
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);

    try
    {
      // If the host does not implement the interface, selectedListener stays null.
      if (this.getActivity() instanceof OnChangeSelectedFragmentListener)
      {
        this.selectedListener = (OnChangeSelectedFragmentListener) activity;
      }
    }
    catch (ClassCastException e)
    {
      throw new ClassCastException(activity.toString() + " must implement OnChangeSelectedFragmentListener");
    }
  }

  public void switchContent(CanBackFragment fragment, boolean isInit)
  {
    // Relies on the listener saved in onAttach. For example, switchContent(next, true) calls
    // onChangeSelectedFragment(this, next, true), with isInit passed as toAnim.
    this.getChangeSelectedFragmentListener().onChangeSelectedFragment(this, fragment, isInit);
  }
}
