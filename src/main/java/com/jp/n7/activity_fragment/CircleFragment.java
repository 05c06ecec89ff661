/*
 * Shows a class tree fetched over HTTP as a row of tabs, where each top-level class is a pager
 * page backed by a list fragment. The reply comes back in onHttpResponse, and setData copies the
 * first result's classes into the adapter and tab strip, then builds one filter panel per tab in
 * setFilterView. Picking a filter entry calls changeData, which resolves a class ID and either
 * pushes it into the already built page or leaves it in filterPostion and filterClassID so getItem
 * uses it later. A floating copy label is placed by showCopy, which the child pages call, and it
 * puts copyText on the clipboard when tapped.
 */
package com.jp.n7.activity_fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.jp.n7.R;
import com.jp.n7.application.JPApplication;
import com.jp.n7.model.LibClass;
import com.jp.n7.model.LibClassResult;
import com.jp.n7.util.HttpRequest;
import com.jp.n7.widget.PagerSlidingTabStrip;
import com.jp.n7.widget.screenmenu.DoubleListFilterView;
import com.jp.n7.widget.screenmenu.ExpandMenuView;
import com.jp.n7.widget.screenmenu.SingleListFilterView;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.Json;

public class CircleFragment extends BaseFragment implements HttpManager.OnHttpResponseListener{
	/**当前fragment实例
	 */
	private static CircleFragment me;
	/**
	 * The instance is also kept in a static field. The child list pages created by the adapter call
	 * back into the fragment that built them, for example through showCopy.
	 */
	public static CircleFragment createInstance() {
		// Each call replaces the stored instance, so the static field holds the fragment created
		// last.
		me = new CircleFragment();
		return me;
	}

	private ViewPager pager;// 页卡内容

	/**
	 * Text the copy label puts on the clipboard; showCopy sets it, and it stays empty until then.
	 */
	private String copyText = "";
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Filled in initView; showCopy subtracts it from the touch y. It stays -1 when the system
	 * dimension is absent, which moves the label down by one pixel.
	 */
	private int statusBarHeight = 0;
	private MyPagerAdapter adapter;
	private LinearLayout ll_search;
	private ViewPager.OnPageChangeListener delegatePageListener;

	private PagerSlidingTabStrip.OnTabClickListener mOnTabClickListener;
	private ExpandMenuView.OnMenuChangeListener mOnMenuChangeListener;

	/**
	 * Top-level classes in tab order. initView starts it empty so the adapter count is 0 until
	 * data arrives, and setData later swaps in a new list object.
	 */
	private List<LibClass> listLibClass;
	/**
	 * One slot per tab, indexed like listLibClass and filled by getItem with either page type.
	 * changeData reads it to reach an existing page.
	 */
	private Object[] listFragment;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The layout must be set before initView, whose findViewById calls need it, and initData
		// runs last because its reply touches the adapter, tabs and filter view.
		setContentView(R.layout.circle_fragment);
		initView();
		initData();
		initEvent();
		return view;
	}
	/**tabs对象
     */
    private PagerSlidingTabStrip tabs;
	/**展开式筛选布局对象
     */
    private ExpandMenuView expandTabView;
    private FloatingActionButton fab1,fab2;

	/**
	 * Floating copy label inside a RelativeLayout, since its layout params are cast to
	 * RelativeLayout.LayoutParams.
	 */
	private TextView tv_copy;


	@Override
	public void initView() {
		//获取屏幕分辨率
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		//宽度分辨率
		screenWidth = mDisplayMetrics.widthPixels;
		//高度分辨
		screenHeight = mDisplayMetrics.heightPixels;

		statusBarHeight = -1;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
				"android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}

		listLibClass = new ArrayList<>();

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setPageMargin(2);

		// Pages are added to the activity's support fragment manager, not a child manager;
		// onDestroyView relies on this.
		adapter = new MyPagerAdapter(getActivity()
				.getSupportFragmentManager(), listLibClass);
		pager.setAdapter(adapter);
		// The strip is bound after the adapter is set so it can read the page titles.
		tabs.setViewPager(pager);
		
		//设置Tab点击事件接
		mOnTabClickListener = new PagerSlidingTabStrip.OnTabClickListener() {
			
			@Override
			public void onclick(int position) {
				// Guards against a click on a tab that the current list does not cover or that has
				// a null class.
				if (listLibClass != null
						&& listLibClass.size() > position
						&& listLibClass.get(position) != null) {
					// Level-1 tabs have no subclasses to choose from, so a click just selects the
					// page. Deeper tabs toggle the panel at the same index, because setFilterView
					// adds panels in tab order.
					if (getLevel(listLibClass.get(position)) == 1) {
						tabs.selectTab(position);
						tabs.changeSelectedToggle();
					} else {
						boolean show = expandTabView.showPanel(position);
						// showPanel returns whether the panel is now open, and the strip's toggle
						// for that tab follows it.
						tabs.changeToggle(show, position);
					}

				}
			}
		};
		tabs.setIndicatorColor(getResources().getColor(R.color.material_red));
		tabs.setOnTabClickListener(mOnTabClickListener);
		tabs.setTypeface(JPApplication.TypeFacePingFang, Typeface.BOLD);
		
		expandTabView = (ExpandMenuView) findViewById(R.id.expandTabView);
		ll_search = (LinearLayout)findViewById(R.id.ll_search);
		ll_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, DataSearchActivity.class);
				startActivity(intent);
			}
		});
		//设置滑动监听
		delegatePageListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				System.out.println("===onPageScrolled:" + position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				System.out.println("===onPageScrollStateChanged:" + state);
			}
		};
		tabs.setOnPageChangeListener(delegatePageListener);
		
		mOnMenuChangeListener = new ExpandMenuView.OnMenuChangeListener() {
			
			@Override
			public void showMenu() {
			}
			
			@Override
			public void hideMenu() {
				// When the panel closes by any route, the selected tab's toggle is reset to match.
				tabs.changeSelectedToggle();
			}
		};
		expandTabView.setOnMenuChangeListener(mOnMenuChangeListener);

		tv_copy = (TextView) findViewById(R.id.tv_copy);
		tv_copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Copies whatever showCopy stored last, then hides the label until the next
				// showCopy.
				ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(copyText);
				Toast.makeText(context, "内容已复制" , Toast.LENGTH_SHORT).show();

				tv_copy.setVisibility(View.GONE);
			}
		});

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_copy.getLayoutParams();
		// Starting margins only; showCopy recomputes both before the label is shown.
		params.leftMargin = 200;
		params.topMargin = 300;
		tv_copy.setLayoutParams(params);

		fab1 = (FloatingActionButton)findViewById(R.id.fab1);
		fab2 = (FloatingActionButton)findViewById(R.id.fab2);
		fab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((MainTabActivity)getActivity()).showLine();
			}
		});
		fab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the user's own submissions page, passing page index 0 and the literal
				// class ID "MY".
				Intent intent = new Intent(context, FragmentActivity.class);
				intent.putExtra("pageIndex", 0);
				intent.putExtra("ClassID", "MY");
				intent.putExtra("title", "我的投稿");
				context.startActivity(intent);
			}
		});
	}

	@Override
	public void initEvent() {

	}

	@Override
	public void initData() {
		getData();
	}

	@Override
	public void onHttpResponse(int requestCode, String resultJson, Exception e) {
		// Neither requestCode nor the exception is read. The "" + concatenation hands parseArray
		// the string "null" instead of a null reference, and only the first parsed result is used.
		System.out.println(resultJson);

		List<LibClassResult> result = Json.parseArray("" + resultJson, LibClassResult.class);
		if(result != null && result.size() > 0){
			setData(result.get(0));
		}
	}

	private void setData(LibClassResult libClassResult){
		if(libClassResult != null){
			listLibClass = libClassResult.getData();
			// Sized to the new tab count before notifyDataSetChanged, because getItem writes into
			// this array. Page references from an earlier list are dropped here.
			listFragment = new Object[listLibClass.size()];
			adapter.setListLibClass(listLibClass);
			adapter.notifyDataSetChanged();
			tabs.notifyDataSetChanged();
			setFilterView();
		}
	}

	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ArrayList<String> mTextArray = new ArrayList<String>();

	/**
	 * Builds one panel per class by its getLevel depth. Level 1 gets a fixed three-option sort
	 * list with no select listener. Level 2 gets a single list of subclass titles and icons. Level
	 * 3 gets a two-column list of subclasses and their children. Choices at levels 2 and 3 are
	 * routed to changeData along with the tab index.
	 */
	private void setFilterView(){
		if(listLibClass != null && listLibClass.size() > 0){
			// A later class list builds the panels anew, so they keep matching the tabs.
			mViewArray.clear();
			mTextArray.clear();
			for(int i = 0; i < listLibClass.size(); i++){
				List<String> sortItems = new ArrayList<String>();
				sortItems.add("智能排序");
				sortItems.add("资产升序");
				sortItems.add("资产降序");
				int level = getLevel(listLibClass.get(i));
				if(level == 1){
					SingleListFilterView sortFilterView = new SingleListFilterView(context, sortItems, "排序筛选");
					mViewArray.add(sortFilterView);
					mTextArray.add(listLibClass.get(i).getTitle());
				}else if(level == 2){
					// Level-2 panels list the subclasses instead of the fixed sort options.
					sortItems.clear();
					List<LibClass> sub1 = listLibClass.get(i).getSubClass();
					if(sub1 != null && sub1.size() > 0){
						List<String> itemsImage = new ArrayList<>();
						for(int j = 0; j < sub1.size(); j++){
							sortItems.add(sub1.get(j).getTitle());
							itemsImage.add(sub1.get(j).getImageIcon());
						}
						SingleListFilterView sortFilterView = new SingleListFilterView(context, sortItems, "排序筛选", itemsImage);
						mViewArray.add(sortFilterView);
						mTextArray.add(listLibClass.get(i).getTitle());
						// Captured so each listener reports its own tab.
						final int index = i;
						sortFilterView.setOnSelectListener(new SingleListFilterView.OnSelectListener() {
							@Override
							public void getValue(String showText, int position) {
								changeData(index, position);
							}
						});

					}
				}else if(level == 3){
					List<LibClass> sub1 = listLibClass.get(i).getSubClass();
					if(sub1 != null && sub1.size() > 0){
						final ArrayList<String> superItemDatas = new ArrayList<String>();
						// Keyed by subclass index j. A subclass without children maps to null here
						// and gets no entry in childrenImage.
						SparseArray<List<String>> children = new SparseArray<List<String>>();
						SparseArray<List<String>> childrenImage = new SparseArray<List<String>>();
						for(int j = 0; j < sub1.size(); j++){
							superItemDatas.add(sub1.get(j).getTitle());
							List<LibClass> sub2 = sub1.get(j).getSubClass();
							if(sub2 != null && sub2.size() != 0){
								List<String> items = new ArrayList<>();
								List<String> itemsImage = new ArrayList<>();
								for(int k = 0; k < sub2.size(); k++){
									items.add(sub2.get(k).getTitle());
									itemsImage.add(sub2.get(k).getImageIcon());
								}
								children.put(j,items);
								childrenImage.put(j,itemsImage);
							}else{
								children.put(j,null);
							}
						}

						DoubleListFilterView doubleFilterView=new DoubleListFilterView(context, "2", superItemDatas, children,0,0,childrenImage);
						mViewArray.add(doubleFilterView);
						mTextArray.add(listLibClass.get(i).getTitle());
						final int index = i;
						doubleFilterView.setOnSelectListener(new DoubleListFilterView.OnSelectListener() {
							@Override
							public void getValue(String showText, int superPosition, int position) {
								changeData(index, superPosition, position);
							}
						});
					}
				}
			}
			// Titles and panels are handed over as parallel lists in tab order.
			expandTabView.setValue(mTextArray, mViewArray);
		}
	}

	/**
	 * True only while a changeData call runs.
	 */
	private boolean isFiltering = false;
	/**
	 * Tab whose page last received a filter, or -1 if none. getItem gives this tab filterClassID
	 * instead of its own ID.
	 */
	private int filterPostion = -1;
	private String filterClassID = "";

	/**
	 * For a level-2 tab, subIndex picks a direct subclass. For example, tab 2 and subIndex 1 give
	 * listLibClass[2].subClass[1]'s class ID. If the tab has no subclasses, filterClassID keeps
	 * its previous value.
	 */
	private void changeData(int tabIndex, int subIndex){
		isFiltering = true;
		expandTabView.closeView();
		filterPostion = tabIndex;
		if(listLibClass != null && listLibClass.size() > 0){
			LibClass mLibClass = listLibClass.get(tabIndex);
			if(mLibClass != null){
				List<LibClass> list2 = mLibClass.getSubClass();
				if(list2 != null && list2.size() > 0){
					LibClass mLibClass2 = list2.get(subIndex);
					filterClassID = mLibClass2.getClassID();
				}
			}
		}
		// The slot is null while the pager has not yet built that page; the page then picks up
		// filterClassID in getItem through filterPostion.
		if(listFragment[tabIndex] != null){
			if(listFragment[tabIndex] instanceof DataQAListFragmentV2){
				DataQAListFragmentV2 qa = (DataQAListFragmentV2)listFragment[tabIndex];
				qa.setClassID(filterClassID);
			}else if(listFragment[tabIndex] instanceof DataCircleListFragmentV2){
				DataCircleListFragmentV2 dc =  (DataCircleListFragmentV2)listFragment[tabIndex];
				dc.setClassID(filterClassID);
			}
		}
		// Switches to the filtered tab so its page is visible.
		tabs.selectTab(tabIndex);
		isFiltering = false;
	}
	/**
	 * For a level-3 tab, subIndex picks the left column and subSubIndex the child. When that
	 * subclass has no children or subSubIndex is past the end, the subclass's own ID is used. For
	 * example, a subclass with 2 children and subSubIndex 3 falls back to the subclass ID.
	 */
	private void changeData(int tabIndex, int subIndex, int subSubIndex){
		isFiltering = true;
		expandTabView.closeView();
		filterPostion = tabIndex;
		if(listLibClass != null && listLibClass.size() > 0){
			LibClass mLibClass = listLibClass.get(tabIndex);
			if(mLibClass != null){
				List<LibClass> list2 = mLibClass.getSubClass();
				if(list2 != null && list2.size() > 0){
					LibClass mLibClass2 = list2.get(subIndex);
					List<LibClass> list3 = mLibClass2.getSubClass();
					if(list3 != null && list3.size() > subSubIndex ){
						filterClassID = list3.get(subSubIndex).getClassID();
					}else{
						filterClassID = mLibClass2.getClassID();
					}
				}
			}
		}
		System.out.println("===filterClassID:" + filterClassID);
		if(listFragment[tabIndex] != null){
			if(listFragment[tabIndex] instanceof DataQAListFragmentV2){
				DataQAListFragmentV2 qa = (DataQAListFragmentV2)listFragment[tabIndex];
				qa.setClassID(filterClassID);
			}else if(listFragment[tabIndex] instanceof DataCircleListFragmentV2){
				DataCircleListFragmentV2 dc =  (DataCircleListFragmentV2)listFragment[tabIndex];
				dc.setClassID(filterClassID);
			}
		}
		tabs.selectTab(tabIndex);
		isFiltering = false;
	}

	/**
	 * Depth of a class tree, capped at 3: 0 for null, 1 with no subclasses, 2 when subclasses
	 * exist but none has children, and 3 as soon as any subclass has children. For example,
	 * subclasses [A with no children, B with 2] stop the loop at B with 3.
	 */
	private int getLevel(LibClass mLibClass){
		int level = 0;
		if(mLibClass != null){
			level = 1;
			List<LibClass> sub1 = mLibClass.getSubClass();
			if(sub1 != null && sub1.size() > 0){
				level = 2;
				for(int i = 0; i < sub1.size(); i++){
					if(sub1.get(i).getSubClass() != null && sub1.get(i).getSubClass().size() > 0){
						level = 3;
						break;
					}
				}
			}
		}
		return level;
	}

	private void getData(){
		// This fragment is passed as the listener, so the reply arrives in onHttpResponse.
		HttpRequest.getLibClassList2(1, this);
	}
	
	@SuppressWarnings("deprecation")
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private List<LibClass> listLibClass;
		public MyPagerAdapter(FragmentManager fm, List<LibClass> listLibClass) {
			super(fm);
			this.listLibClass = listLibClass;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return listLibClass != null ? listLibClass.get(position).getTitle() : "";
		}

		public LibClass getSub(int postion){
			return listLibClass != null ? listLibClass.get(postion) : null;
		}

		@Override
		public int getCount() {
			return listLibClass != null ? listLibClass.size() : 0;
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment;
			String ClassID = "-1";
			try {
				if(listLibClass != null){
					ClassID = listLibClass.get(position).getClassID();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(position == filterPostion){
				ClassID = filterClassID;
			}
			if (listLibClass.get(position).getClassCatg().equals("B")) {
				DataQAListFragmentV2 qa = DataQAListFragmentV2.createInstance(ClassID, "", CircleFragment.this);
				listFragment[position] = qa;
				fragment = qa;
			}else{
				DataCircleListFragmentV2 dc =  DataCircleListFragmentV2.createInstance(ClassID, "", CircleFragment.this, null);
				listFragment[position] = dc;
				fragment = dc;
			}
			return fragment;
		}

		public void setListLibClass(List<LibClass> listLibClass){
			this.listLibClass = listLibClass;
		}
	}

	/**
	 * The pages live in the activity's fragment manager, which would hand them back to a rebuilt
	 * pager without getItem and with their views in the old one. When this fragment is removed or
	 * detached while the activity stays, its pages go with its view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// listFragment is still null when no data ever arrived, so there is nothing to remove.
		if (listFragment != null && (isRemoving() || isDetached())) {
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			for (Object page : listFragment) {
				if (page != null) {
					transaction.remove((Fragment) page);
				}
			}
			// Allowing state loss lets the removal commit even if the activity has already saved
			// its state.
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Centres the label horizontally and places its bottom at y minus the status bar height,
	 * clamped at 0. For example, screenWidth 1080 and a label width of 200 give leftMargin 440,
	 * and y 500, height 80 and status bar 60 give topMargin 360. Before the label has been laid
	 * out its width and height read 0.
	 */
	public void showCopy(String text,int x,int y){

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_copy.getLayoutParams();
		params.leftMargin = (screenWidth - tv_copy.getWidth())/2;
		int top = y - tv_copy.getHeight() - statusBarHeight;
		if(top < 0){
			top = 0;
		}
		params.topMargin  = top;
		tv_copy.setLayoutParams(params);

		copyText = text;
		tv_copy.setVisibility(View.VISIBLE);
	}

	public void hideCopy(){
		// Hides the label without clearing copyText.
		tv_copy.setVisibility(View.GONE);
	}
}
