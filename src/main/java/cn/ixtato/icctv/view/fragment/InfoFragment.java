/*
 * Shows a news list headed by an endlessly cycling picture carousel. The first request, from
 * refresh or the list's refresh callback, returns the carousel images, the first page of items and
 * a listUrl. Further pages come from that listUrl when the list comes to rest near its end, and
 * they are appended. isLoading, hasMore and nextPageNum are shared by the scroll listener and the
 * response handlers, and together they decide whether another page may be requested. A posted
 * Runnable moves the carousel on after three quiet seconds, and dragging, hiding and page-state
 * changes cancel or restart it.
 */
package cn.ixtato.icctv.view.fragment;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.MainInfoAdapter;
import cn.ixtato.icctv.entity.InfoImgEntity;
import cn.ixtato.icctv.entity.InfoItemEntity;
import cn.ixtato.icctv.listview.HorViewPager;
import cn.ixtato.icctv.listview.MyListView;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.util.EventTracker;
import cn.ixtato.icctv.util.ImgLoader;
import cn.ixtato.icctv.util.LogicUtil;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.PointerIndex;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class InfoFragment extends BaseFragment implements MyListView.OnRefresh {
	private int dataSum;
	private final int PAGESIZE = 20;
	
	private MyListView listView;
	private HorViewPager vPager;
	private PointerIndex pIndex;
	
	private MainInfoAdapter adapter;// 资讯列表适配器
	private InfoImgAdapter imgAdapter;// 资讯图片适配器
	private ArrayList<InfoImgEntity> bigImgs;// 大图
	private ArrayList<InfoItemEntity> datas;// 资讯列表数据

	/**
	 * 页数计数
	 */
	private int nextPageNum = 2;
	/**
	 * 列表数据刷新用的Url
	 */
	private String subUrl;

	private boolean isLoading;
	private boolean hasMore;
	
	private Runnable smoothMoveRunnable;

	@Override
	protected void init() {
		TAG = "InfoFragment";
	}

	@Override
	protected int getContentViewID() {
		return R.layout.layout_list;
	}
	
	// 开启自动滑动
	private void startSmoothMove() {
		// Removing any pending run first keeps at most one advance queued, so repeated calls
		// restart the three-second countdown instead of stacking advances.
		vPager.removeCallbacks(smoothMoveRunnable);
		vPager.postDelayed(smoothMoveRunnable, 3*1000);		
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// The else pairs with the inner if: hiding stops the carousel and showing restarts it.
		if(vPager != null)// 避免未初始化报错
		if(hidden) 
			vPager.removeCallbacks(smoothMoveRunnable);
		else
			startSmoothMove();
	}

	@Override
	protected void initChildView(View view) {
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_info, null);	
		
		// 初始化大图ViewPager
		vPager = (HorViewPager) header
				.findViewById(R.id.window);
		vPager.setOnPageChangeListener(changeListener);
		// The header is three fifths as tall as the screen is wide, divided in integers first: a
		// 1080-pixel width gives 1080 / 5 * 3 = 648.
		header.setLayoutParams(new AbsListView.LayoutParams(BaseData.getScreenWidth(), BaseData.getScreenWidth() / 5 * 3));
		
		// 初始化滑动指示器
		pIndex = (PointerIndex) header.findViewById(R.id.pointers);
		
		// 初始化资讯列表
		listView = (MyListView) view.findViewById(R.id.listview);
		listView.addHeaderView(header);
		listView.setHeaderDividersEnabled(false);
		listView.setOnRefresh(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Asks for the next page only once scrolling has stopped, the last visible
				// position has reached the item count minus one, no request is running and the
				// server reported more items.
				if (datas != null && view.getLastVisiblePosition() >= datas.size() - 1 && !isLoading && hasMore
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					loadMoreRelay(nextPageNum);
				}
				ImgLoader.cutImageLoaderStateOnScrollStateChanged(scrollState);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		smoothMoveRunnable = new Runnable() {
			@Override
			public void run() {
				// The adapter reports Integer.MAX_VALUE pages and maps each one by modulo, so
				// stepping forward keeps cycling through the images.
				vPager.setCurrentItem(vPager.getCurrentItem() + 1, true);
			}
		};
		refresh();
	}
	
	/**
	 * 自动加载下页
	 * 
	 * @param aboutPageNum
	 *            第几页
	 */
	private void loadMoreRelay(int aboutPageNum) {
		isLoading = true;
		if (!TextUtils.isEmpty(subUrl)) {
			listView.onLoadStart();
			// Page 3 becomes subUrl + "&p=3&n=20", so subUrl must already contain a query string.
			finalHttp.get(subUrl + "&p=" + aboutPageNum + "&n=" + PAGESIZE,
					new AjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							hasMore = false;
							loadFinish();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if (!TextUtils.isEmpty(t)) {
								try {
									JSONObject jObject = new JSONObject(t);
									dataSum = jObject.getInt("total");
									ArrayList<InfoItemEntity> newDatas = ParseUtil
											.parseDataToCollection(jObject,
													"itemList",
													InfoItemEntity.class);
									if (datas != null && newDatas != null) {
										datas.addAll(newDatas);
										adapter.notifyDataSetChanged();
									}
									
								} catch (Exception e) {
									hasMore = false;
									e.printStackTrace();
								}
								
								// Example: with total 45, page 2 brings the list to 40, which is
								// below 45, so hasMore stays true and nextPageNum becomes 3. Page
								// 3 brings it to 45, which is not below 45, so paging stops.
								if (dataSum > datas.size()) {
									hasMore = true;
									nextPageNum++;
								} else {
									hasMore = false;
								}
								loadFinish();
							}
						}
					});
		}
	}
	
	// 资讯加载完毕
	private void loadFinish() {
		isLoading = false;
		listView.onLoadComplete(hasMore);
	}
	
	@Override
	public void refresh() {
		if (!isLoadComplete) {
			onLoading();
			// hasMore stays false until the first response arrives, so the scroll listener cannot
			// request a page in the meantime.
			hasMore = false;
			listView.onLoadStart();
			initGetData(Uris.getUrlNotNull(getActivity(), Uris.URIS_ZX_LIST));
		}
	}
	
	@Override
	protected void initDataOnStart(String url, String jsonString) {

	}
	
	@Override
	protected void initDataOnSucess(String url, String result) {
		if (result != null && !"".equals(result)) {
			hasMore = true;
			try {
				// The response must hold a data object with listUrl. If either is missing, the
				// exception path leaves hasMore false and keeps the old carousel and list.
				JSONObject data = new JSONObject(result).getJSONObject("data");
				subUrl = data.getString("listUrl");
				bigImgs = ParseUtil
						.parseDataToCollection(data, "bigImg",
								InfoImgEntity.class);
				if (bigImgs == null) {
					bigImgs = new ArrayList<InfoImgEntity>();
				}
				
				// Must run before the adapter is built, because makeMoreEntity appends copies to
				// bigImgs itself and the indicator needs the count of distinct images.
				pIndex.initView(bigImgs.size());
				imgAdapter = new InfoImgAdapter(bigImgs);
				vPager.setAdapter(imgAdapter);				
				// Starting at 12 rather than 0 leaves earlier positions to swipe back through. The
				// view shown is 12 modulo the view count, for example 12 % 4 = 0 with four views.
				vPager.setCurrentItem(12);
	
				datas = ParseUtil
						.parseDataToCollection(data, "itemList",
								InfoItemEntity.class);
				if (datas == null) {
					datas = new ArrayList<InfoItemEntity>();
				}
				adapter = new MainInfoAdapter(getActivity(), datas);
				listView.setAdapter(adapter);
				listView.onLoadComplete(hasMore);

			} catch (Exception e) {
				hasMore = false;
				e.printStackTrace();
			}
			loadFinish();
			startSmoothMove();
		}
	}
	
	@Override
	protected void initDataOnFailure() {
		hasMore = false;
		loadFinish();
	}
	
	// 获取大图View
	private View getBigImgView(final InfoImgEntity entity) {
		View bigView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_info_img, null);
		ImgLoader.dislpayImg(entity.getItemImage(),(ImageView) bigView.findViewById(R.id.bigimg));		
		((ImageView) bigView.findViewById(R.id.bigimg)).setScaleType(ImageView.ScaleType.FIT_XY);
		((TextView) bigView.findViewById(R.id.subject)).setText(entity
				.getItemTitle());
		bigView.findViewById(R.id.bigimg).setLayoutParams(
				new RelativeLayout.LayoutParams(BaseData.getScreenWidth(), BaseData.getScreenWidth() / 5 * 3));
		bigView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogicUtil.goToLastPage(context,
						GuideFragment.SKIP_ZX_DETAIL,
						entity.getItemTitle(),
						entity.getDetailUrl());
				EventTracker.track(context, entity.getItemTitle(), "点击查看", "资讯");
			}
		});
		return bigView;
	}
	
	//内部多页适配器
	class InfoImgAdapter extends PagerAdapter {
        ArrayList<View> mLists;

        public InfoImgAdapter(ArrayList<InfoImgEntity> entities) {
        	ArrayList<InfoImgEntity> list = makeMoreEntity(entities);
        	mLists = new ArrayList<View>();
        	for(InfoImgEntity infoImgEntity : list){
        		mLists.add(getBigImgView(infoImgEntity)); 
        	}      	       
        }
        
        /**
         * Appends one more copy of the list when it holds one to three entries (a single entry
         * gets three copies), giving at least four distinct page views. The up to three pages a
         * ViewPager keeps attached by default then never need the same View twice. Empty lists and
         * lists of four or more come back unchanged.
         */
        private ArrayList<InfoImgEntity> makeMoreEntity(ArrayList<InfoImgEntity> entities){
        	if(1 == entities.size()){
        		entities.add(entities.get(0));
        		entities.add(entities.get(0));
        		entities.add(entities.get(0));
        	} else if ( 2 == entities.size()){
        		entities.add(entities.get(0));
        		entities.add(entities.get(1));
        	} else if ( 3 == entities.size()){
        		entities.add(entities.get(0));
        		entities.add(entities.get(1));
        		entities.add(entities.get(2));
        	}        	
        	return entities;
        }

        @Override
        public int getCount() {
            return mLists.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {        
        	
        	if(position < mLists.size()){
        		position += mLists.size();
        	}
            // Example: with four views, position 13 shows view 13 % 4 = 1.
            View v = mLists.get(position % mLists.size());
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mLists.get(position % mLists.size()));
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
	
	ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int state) {
			// Every state change restarts the three-second countdown. During a drag,
			// onPageScrolled cancels it again, and settling or going idle restarts it.
			startSmoothMove();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (positionOffsetPixels != 0) // the first layout reports offset 0: the timer keeps running
			vPager.removeCallbacks(smoothMoveRunnable);	
		}

		@Override
		public void onPageSelected(int vPagerIndex) {
			// Maps the endless page index onto the real image count. With two images padded to
			// four views, page 13 lights dot 13 % 2 = 1, which matches view 13 % 4 = 1, a copy of
			// the second image.
			pIndex.indexTo(vPagerIndex%pIndex.getSum());	
		}
		
	};

	@Override
	public void onlistRefresh() {
		// Restarts paging at page 2 and reloads the carousel and first page. hasMore stays false
		// until that response arrives.
		hasMore = false;
		nextPageNum = 2;
		listView.onLoadStart();
		initGetData(Uris.getUrlNotNull(getActivity(), Uris.URIS_ZX_LIST));
	}
}
