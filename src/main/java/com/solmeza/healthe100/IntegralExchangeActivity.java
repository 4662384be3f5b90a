/*
 * Shows the points balance of the logged-in user and the products that points can buy, and lets
 * the user redeem one product per tap. onCreate binds the views and then starts two asynchronous
 * requests: one for the user's points and one for the product list. Both go to the same endpoint
 * as a BaseParam that carries a service code and a Gson JSON body. The product response fills the
 * list, and tapping an item opens a confirm dialog that records the chosen product before
 * toExchange posts the redemption. Point values are also kept in a private properties file, keyed
 * per service number and user sequence, so they can be read back before a response arrives.
 */
package com.solmeza.healthe100;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.adapter.IntegralProductAdapter;
import com.solmeza.healthe100.mod.IntegralSerachMod;
import com.solmeza.healthe100.mod.MedichalMod;
import com.solmeza.healthe100.mod.ScoreInfoMod;
import com.solmeza.healthe100.mod.ScoreProMod;
import com.solmeza.healthe100.mod.ScoreSendMod;
import com.solmeza.healthe100.mod.UploadModifyMessMod;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.PersonMHInfoParser;
import com.solmeza.healthe100.parser.SearchIntegralParser;
import com.solmeza.healthe100.parser.SearchProductParser;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.StringHelper;
import com.loopj.android.image.EgretImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 积分兑换
 * 
 */
public class IntegralExchangeActivity extends BaseActivity implements
		OnClickListener {
	private static final String TAG = "IntegralExchangeActivity";
	/**
	 * Filled only by GetMHMCallBack from the PersonMHInfoParser result.
	 */
	private ArrayList<MedichalMod> medichalMods = new ArrayList<MedichalMod>();
	private Button backButton;// 返回
	private ImageView historyIV;// 历史记录
	private TextView titleTV;// 主标题
	private EgretImageView doctorIV;//患者头像
	private TextView nameTV;// 患者微信昵称或者姓名
	private TextView scoreTV;// 个人当前积分
	/**
	 * Avatar address taken from the login info in initData and passed to doctorIV.
	 */
	private String userIconPath = null;// 个人头像Path
	/*--------内容模块-------------*/
	private String scoreKey;// 积分键
	private String scoreValue;// 积分值
	private TextView noProTV;//  当前兑换列表为空...
	/**
	 * Null until GetProductsCallBack parses a response. The item listener indexes into it, which
	 * is only reachable once initProductInfo has given the list an adapter.
	 */
	private List<ScoreProMod> scoreProList;//积分商品列表[临时]
	private IntegralProductAdapter integralProductAdapter;
	private ListView proListView;//可兑换商品列表
	/*--预留----*/
	private List<ScoreInfoMod> scoreInfoList;
	/*--兑换积分数据--*/
	private String selectProId;//选择商品ID 
	private String selectCount;//商品兑换数量

	private LayoutInflater factory;
	

	/*---当前患者服务编码和序列号[根据标示]--*/
	private String serviceNo;
	private String userSeq;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_integral_exhcange);
		
		// initView must run first, because initData writes to the views it looks up.
		initView();
		initData();
	}

	/**
	 * 初始化
	 * 
	 * @方法名称 initView
	 */
	private void initView() {
		backButton = (Button) findViewById(R.id.ImageView01);
		historyIV = (ImageView) findViewById(R.id.ImageView02);
		doctorIV = (EgretImageView) findViewById(R.id.ImageView03);
		titleTV = (TextView) findViewById(R.id.TextView01);
		nameTV = (TextView) findViewById(R.id.TextView02);
		scoreTV = (TextView) findViewById(R.id.TextView03);
		noProTV = (TextView) findViewById(R.id.TextView07);
		proListView = (ListView) findViewById(R.id.ListView01);//商品列表
		backButton.setOnClickListener(this);
		historyIV.setOnClickListener(this);
	}

	/**
	 * Fills the header, sets scoreKey before load reads the cached value, fires both network
	 * queries, and installs the item click handler.
	 */
	private void initData() {
		titleTV.setText(getString(R.string.integral_exchange));
		nameTV.setText(HEApplication.getInstance()
				.getLoginRegistUserInfo().getUserName());
		historyIV.setImageResource(R.drawable.integral_log);
		factory = LayoutInflater.from(this);
		/*------------数据查询----------------*/
		  serviceNo = HomeActivity.getServiceNo(this);
		  // Turned into text so it can be joined into cache keys and compared with the user
		  // sequence of each response entry in initScoreInfo.
		  userSeq = HomeActivity.getUserSeq(this)+"";
		  scoreKey = serviceNo+userSeq+"integral";//积分键 当前查看个人还是家人
		  scoreValue = load();//获取当前积分
		  userIconPath = HEApplication.getInstance()
					.getLoginRegistUserInfo().picturePath;
		  Log.e(TAG, " 积分互赠  个人头像:"+userIconPath);
			/*--加载头像图片--*/
			if(StringHelper.isText(userIconPath)){
				doctorIV.setImageUrl(userIconPath, Integer.valueOf(R.drawable.person_default_image), Integer.valueOf(R.drawable.person_default_image));
			}
			doctorIV.setImageUrl(userIconPath, Integer.valueOf(R.drawable.person_default_image), Integer.valueOf(R.drawable.person_default_image));
		  // Shows the last globally cached score at first. initScoreInfo replaces it when the
		  // points query answers, so a value from an earlier visit appears until then.
		  scoreTV.setText(HEApplication.DEFAULTSCORE2 + "积分");
		  // Both calls return at once. Their results come back through GetPerIntegralCallBack and
		  // GetProductsCallBack in no fixed order.
		  getPerIntegral();//查询当前登录用户[个人积分]
		  getProducts();//查询所有可兑换商品列表
		  
		proListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {

				/* 这里可以做商品兑换操作 */
				AlertDialog.Builder builder = new AlertDialog.Builder(
						IntegralExchangeActivity.this);
				View dialogView = factory
						.inflate(
								R.layout.activity_integral_exchage_dialog2,
								null);
				builder.setView(dialogView);
				final Dialog dialog = new Dialog(IntegralExchangeActivity.this,
						R.style.NoticeDialog);
				dialog.setContentView(dialogView);
				dialog.show();
				// The index maps straight to scoreProList, because the adapter was built from that
				// same list in initProductInfo.
				ScoreProMod tempMod = scoreProList.get(index);
				selectProId = tempMod.getProductId();
				// Every redemption asks for a quantity of one. No view lets the user change it.
				selectCount = "1";//默认兑换数量1
				
				TextView cancelBuy = (TextView) dialogView
						.findViewById(R.id.TextView12);// 取消
				TextView consumeBuy = (TextView) dialogView
						.findViewById(R.id.TextView13);// 兑换
	
				dialog.setContentView(dialogView);
				dialog.show();

				cancelBuy.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});

				// Confirm closes the dialog first and then posts the redemption for selectProId
				// and selectCount.
				consumeBuy.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						dialog.dismiss();
						toExchange();
					}
				});

			}
		});

	}

	@Override
	public void onClick(View v) {
		// ImageView01 closes the screen. ImageView02 opens the points history list.
		switch (v.getId()) {
		case R.id.ImageView01:
			finish();
			break;
		case R.id.ImageView02:
			Intent toRecordList = new Intent(IntegralExchangeActivity.this,
					IntegralRecordListActivity.class);
			startActivity(toRecordList);
			break;

		default:
			break;
		}
	}
	/*------------积分互赠请求------------*/
	private void getMedicalHisMess() {
		// Sends a points-transfer request under the USER_SCORE_HANDSEL service code, with sender
		// and recipient values set inline. The reply is handled by GetMHMCallBack.
		final String url = "http://203.0.113.10:29203/api/mCloud?";
		UploadModifyMessMod uploadModifyMessMod = new UploadModifyMessMod();
		uploadModifyMessMod
				.setUserId(HEApplication.getInstance().getLoginRegistUserInfo()
						.getId());
		ScoreSendMod tempSendScore = new ScoreSendMod();
		tempSendScore.setServiceNo("a273cff666984f1883f7a72d75fb44b0");
		tempSendScore.setUserSeq(41);
		tempSendScore.setScore("50");//赠送积分数量
		tempSendScore.setToUserId("cdc28180-9be3-4cbe-ac4d-1e7d993ecc31");
		Gson gson = new Gson();
		String bodyTest = gson.toJson(tempSendScore, ScoreSendMod.class);
		Log.e(TAG, "个人中心 积分互赠:"+bodyTest);

		Log.e(TAG, "个人中心 积分互赠编码后:"
				+ android.util.Base64.encodeToString(bodyTest.getBytes(),
						android.util.Base64.DEFAULT));
		BaseParam param = new BaseParam();
		param.putService(GlobalConstant.USER_SCORE_HANDSEL);
		param.putInfo(bodyTest);
		new AToolHttp().post(url, param, new GetMHMCallBack());
	}
	/*-------------个人积分查询 [赠送和兑换前]/积分查询（当前个人总积分）--------------*/
	private void getPerIntegral() {
		// Only the user id is filled in, so the server answers with the points for that login. The
		// reply may hold several entries.
		IntegralSerachMod intergalSearchMod = new IntegralSerachMod();
		intergalSearchMod.setUserId(HEApplication.getInstance()
				.getLoginRegistUserInfo().id);
		Gson gson = new Gson();
		String bodyTest = gson.toJson(intergalSearchMod, IntegralSerachMod.class);
		Log.e(TAG, "积分兑换 查询个人积分:"+bodyTest);

		Log.e(TAG, "积分兑换 查询个人积分编码后:"
				+ android.util.Base64.encodeToString(bodyTest.getBytes(),
						android.util.Base64.DEFAULT));

		final String url = "http://203.0.113.10:29203/api/mCloud?";
		BaseParam param = new BaseParam();
		param.putService(GlobalConstant.USER_SCORE_INFO);
		param.putInfo(bodyTest);
		new AToolHttp().post(url, param, new GetPerIntegralCallBack());
	}
	
    /**
     * Every entry overwrites scoreValue. Only the entry whose user sequence equals userSeq updates
     * the screen and HEApplication.DEFAULTSCORE2. For example, with userSeq "2" and entries for
     * sequences 1 and 2, only the second changes scoreTV.
     */
    public  void initScoreInfo(List<ScoreInfoMod> scoreInfoList){
    	
    	  for(int i=0;i<scoreInfoList.size();i++){
	    	  scoreValue = scoreInfoList.get(i).getScoreNum();
	    	  
	    	  /*---更新当前个人积分-------*/
	    	  if(userSeq.equals(scoreInfoList.get(i).getUserSeq())){
	    	  scoreTV.setText(scoreValue + "积分"); //设置当前显示积分[个人]
	    	  /*------全局化刷新---*/
	          if(StringHelper.isText(scoreValue)){
	    		  HEApplication.DEFAULTSCORE2 = scoreValue;
	    		  Log.e(TAG, "全局化 当前个人积分:"+scoreValue);
	    	   }
	    	    Log.e(TAG, "当前个人积分:"+scoreValue);
	    	  }
	    	   // Runs for every entry, matching or not, using the same key format as scoreKey so
	    	   // that load can find it later.
	    	   save(scoreInfoList.get(i).getServiceNo()+scoreInfoList.get(i).getUserSeq()+"integral", scoreValue);//将其他个人积分也更新到本地
    	  }
   }
  /**
   * Returns "" when the file is missing or cannot be read. When the file exists but has no
   * scoreKey entry, the string concatenation returns the text "null".
   */
  private String  load(){
	    
		   Properties properties = new Properties();
			FileInputStream inputStream;
			try {
				inputStream = openFileInput("integral_exchange.cfg");
				properties.load(inputStream);
				
			} catch (FileNotFoundException e1) {
				Log.e(TAG, "01当前个人积分:"+properties.get(scoreKey));
				return "";
			} catch (IOException e) {
				Log.e(TAG, "02当前个人积分:"+properties.get(scoreKey));
				return "";
			}
			Log.e(TAG, "03当前个人积分:"+properties.get(scoreKey));
			return properties.get(scoreKey)+"";	
  }
  //存储
  private boolean save(String key,String value){
	    
	   // Opens integral_exchange.cfg in MODE_PRIVATE and writes only the single key and value
	   // given. Returns false if the file cannot be opened or written.
	   Properties properties = new Properties();
		properties.put(key, value);
		FileOutputStream outputStream;
		try {
			outputStream = openFileOutput("integral_exchange.cfg",
					Context.MODE_PRIVATE);
			properties.store(outputStream, "");
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		return true;
}
  
  /*-------------查询可兑换商品列表--------------*/
 private void getProducts() {
		
	 /*------构造请求数据----*/
	  IntegralSerachMod  intergalSearchMod = new IntegralSerachMod();
	  // The product query is scoped by service number and user sequence, not by user id as the
	  // points query is.
	  intergalSearchMod.setServiceNo(serviceNo);
	  intergalSearchMod.setUserSeq(userSeq);
	  Gson gson = new Gson();
	  
	  final String bodyTest = gson.toJson(intergalSearchMod, IntegralSerachMod.class);
	  Log.e(TAG, "积分兑换 查询可兑换产品:"+bodyTest);

	  Log.e(TAG, "积分兑换 查询可兑换产品编码后:"
				+ android.util.Base64.encodeToString(bodyTest.getBytes(),
						android.util.Base64.DEFAULT));

		final String url = "http://203.0.113.10:29203/api/mCloud?";
		BaseParam param = new BaseParam();
		param.putService(GlobalConstant.USER_SCORE_PRODUCT);
		param.putInfo(bodyTest);
		new AToolHttp().post(url, param, new GetProductsCallBack());
	}
 /**
  * A new adapter is made on each call. An empty list hides the ListView and shows noProTV instead.
  */
 public  void initProductInfo(List<ScoreProMod> scoreProList){
	 //初始化商品数据[ListView显示]
	 integralProductAdapter = new IntegralProductAdapter(IntegralExchangeActivity.this, scoreProList);
	 proListView.setAdapter(integralProductAdapter);
	 if(scoreProList.size()==0){
		 proListView.setVisibility(View.GONE);
		 noProTV.setVisibility(View.VISIBLE);
	 }
 }
  /*--完成--兑换--*/
 private void toExchange(){
		
	 /*------构造请求数据----*/
	  IntegralSerachMod  intergalSearchMod = new IntegralSerachMod();
	  // Carries the product id and quantity chosen in the dialog, along with the current service
	  // number and user sequence.
	  intergalSearchMod.setServiceNo(serviceNo);
	  intergalSearchMod.setUserSeq(userSeq);
	  intergalSearchMod.setProductId(selectProId);
	  intergalSearchMod.setCount(selectCount);
	  Gson gson = new Gson();
	  final String bodyTest = gson.toJson(intergalSearchMod, IntegralSerachMod.class);
	  Log.e(TAG, "积分兑换 兑换产品:"+bodyTest);

	  Log.e(TAG, "积分兑换 兑换产品编码后:"
				+ android.util.Base64.encodeToString(bodyTest.getBytes(),
						android.util.Base64.DEFAULT));
	   
		final String url = "http://203.0.113.10:29203/api/mCloud?";
		BaseParam param = new BaseParam();
		// USER_SCORE_BUY selects the redemption operation. The reply is handled by ToExchangeBack.
		param.putService(GlobalConstant.USER_SCORE_BUY);//积分兑换商品接口
		param.putInfo(bodyTest);
		new AToolHttp().post(url, param, new ToExchangeBack());
	}
 /*-----------请求效果反馈/解析事件处理-----*/
 private class GetMHMCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			Log.e(TAG, "arg0:" + Uri.decode(arg0));

			// The parser result replaces medichalMods, and parser status decides which toast the
			// user sees.
			PersonMHInfoParser bottleParser = new PersonMHInfoParser() {
			};
			medichalMods = bottleParser.parser(arg0);
			if (bottleParser.status == BaseParser.SUCCESS_CODE) {
				Toast.makeText(IntegralExchangeActivity.this, "解析成功",
						Toast.LENGTH_LONG).show();
			
				Log.e(TAG, "个人 疾病信息 整体medichalMods:" + medichalMods.size());
			} else {
				String error = bottleParser.error;
				Log.e(TAG, "解析失败:error" + Uri.decode(error));
				Toast.makeText(getApplication(), "当前没有相关数据...",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Log.e(TAG, "个人中心 请求失败");
			Toast.makeText(getApplication(), "请求失败,请检查当前网络...",
					Toast.LENGTH_SHORT).show();
			for (int i = 0; i < 3; i++) {

			}
		}
	}
 /**
  * 获得个人积分数据查询返回
  */
 private class GetPerIntegralCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			/*---获取个人积分--*/
			try {
				// The decoded text is used only for logging. The parser receives the raw response.
				Log.e(TAG, "arg0:" + URLDecoder.decode(arg0,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			SearchIntegralParser searchIntegralParser = new SearchIntegralParser() {
			};
			// Only a SUCCESS_CODE status passes the list on to initScoreInfo. On any other status
			// only the error is logged, and the screen keeps its earlier score.
			scoreInfoList = searchIntegralParser.parser(arg0);
			if (searchIntegralParser.status == BaseParser.SUCCESS_CODE) {
				
				Log.e(TAG, "个人积分查询 解析成功 scoreInfoList:" + scoreInfoList.size());
			/*------解析成功后数据操作步骤------*/
				initScoreInfo(scoreInfoList);
				
					
			} else {
				String error = searchIntegralParser.error;
				Log.e(TAG, "个人积分查询 解析失败error:" + error);
			
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// A network failure leaves the previous score on screen with no message to the user.
			super.onFailure(t, errorNo, strMsg);	
		}
	}
 /*---------查询可兑换产品返回------------*/
 private class GetProductsCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			/*---获取可兑换商品--*/
			try {
				Log.e(TAG, "arg0:" + URLDecoder.decode(arg0,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			SearchProductParser searchProductParser = new SearchProductParser() {
			};
			// A bad status hides the list and shows the empty-list text, the same visible result
			// as a successful but empty response.
			scoreProList = searchProductParser.parser(arg0);
			if (searchProductParser.status == BaseParser.SUCCESS_CODE) {
				
				Log.e(TAG, "查询可兑换产品 解析成功 scoreInfoList:" + scoreProList.size());
			/*------解析成功后数据操作步骤------*/
				initProductInfo(scoreProList);
				
					
			} else {
				proListView.setVisibility(View.GONE);
				noProTV.setVisibility(View.VISIBLE);
				String error = searchProductParser.error;
				Log.e(TAG, "查询可兑换产品 解析失败error:" + error);
			
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);	
		}
	}
 /**个人积分兑换返回*/
 private class ToExchangeBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			/*---获取个人积分--*/
			try {
				Log.e(TAG, "arg0:" + URLDecoder.decode(arg0,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// The redemption reply is read with the points parser, so a successful reply refreshes
			// the balance through initScoreInfo before the success toast.
			SearchIntegralParser searchIntegralParser = new SearchIntegralParser() {
			};
			scoreInfoList = searchIntegralParser.parser(arg0);
			if (searchIntegralParser.status == BaseParser.SUCCESS_CODE) {
				
				Log.e(TAG, "个人积分查询 兑换产品 解析成功 scoreInfoList:" + scoreInfoList.size());
			/*------解析成功后数据操作步骤------*/
				initScoreInfo(scoreInfoList);
				Toast.makeText(IntegralExchangeActivity.this, "积分兑换成功!", Toast.LENGTH_LONG).show();
					
			} else {
				String error = searchIntegralParser.error;
				Log.e(TAG, "个人积分查询 兑换产品 解析失败error:" + error);
				Toast.makeText(IntegralExchangeActivity.this, "积分兑换失败!", Toast.LENGTH_LONG).show();
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// Unlike the query callbacks, a failed redemption request always tells the user with a
			// toast.
			super.onFailure(t, errorNo, strMsg);	
			Toast.makeText(IntegralExchangeActivity.this, "积分兑换请求失败,请检查当前网络...", Toast.LENGTH_LONG).show();
		}
	}
}
