/*
 * Shows nine Switch2Button toggles for family disease history and keeps a list of string codes in
 * step with them. The fragment is built with a code list, onCreateView inflates the layout,
 * initView finds the buttons, and initData checks those whose codes are in the list before any
 * listener is attached. After that, each toggle adds or removes its code, and callers read the
 * outcome through getFamilyhistoryCodeList, which first removes duplicates in place. The save
 * label only logs a bit string of the toggle states and shows a toast.
 */
package com.solmeza.healthe100;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.view.Switch2Button;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息修改(家族病史)--页面
 */
public class X100FamHisFragment extends Fragment
{
  private static final String TAG = "X100FamHisFragment";
  /** 糖尿病 */
  private Switch2Button sugarButton;
  /** 高血压 */
  private Switch2Button highPressButton;
  /** 高血脂*/
  private Switch2Button highBloodLipidBt;
  /** 冠心病*/
  private Switch2Button heartButton;
  /** 脑中风*/
  private Switch2Button brainButton;
  /** 肿瘤*/
  private Switch2Button tumorButton;
  /** 肝病*/
  private Switch2Button liverButton;
  /** 肾病*/
  private Switch2Button nephButton;
  /** 其他精神病*/
  private Switch2Button highSpritBt;
  /**家族史数组  */
  private ArrayList<String> familyhistoryCodeList = new ArrayList<String>();
  private Context context;
  /** 家族遗传病所有按钮的列表 */
  private List<Switch2Button> allHisList = new ArrayList<Switch2Button>();
  private View familyHisView;
  private TextView saveTV;

  /**
   * Leaves the code list as the empty list set at the field and context as null, so no toggle
   * starts checked.
   */
  public X100FamHisFragment()
  {
  }

  /**
   * @param context
   * @param familyhiList :2,1,3,4,5,6,7,8,9
   */
  public X100FamHisFragment(Context context, ArrayList<String> familyhiList)
  {
    this.context = context;
    // The list is kept by reference, so toggles change the caller's list directly and a null list
    // makes any later toggle throw.
    this.familyhistoryCodeList = familyhiList;
  }

  /**
   * 返回家族遗传病列表
   * 
   * @return ArrayList<String>
   */
  public ArrayList<String> getFamilyhistoryCodeList()
  {
    // For each index i the list is scanned from the end down to i + 1, removing equal entries;
    // going backwards keeps the unvisited indexes valid. ["2","1","2","2"] becomes ["2","1"],
    // keeping first appearance order.
    for (int i = 0; i < familyhistoryCodeList.size() - 1; i++)
    {
      for (int j = familyhistoryCodeList.size() - 1; j > i; j--)
      {
        if (familyhistoryCodeList.get(j).equals(familyhistoryCodeList.get(i)))
        {
          familyhistoryCodeList.remove(j);
        }
      }
    }

    return familyhistoryCodeList;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);
    FrameLayout fl = new FrameLayout(getActivity());
    fl.setLayoutParams(params);
    // Inflated without a parent and then wrapped in a FrameLayout that fills its container.
    familyHisView = inflater.inflate(R.layout.x100_activity_perhis_fragment, null);

    initView();
    fl.addView(familyHisView);

    return fl;
  }

  /** 初始化控件 */
  private void initView()
  {
    sugarButton = (Switch2Button)familyHisView.findViewById(R.id.Button01);
    highPressButton = (Switch2Button)familyHisView.findViewById(R.id.Button02);
    highBloodLipidBt = (Switch2Button)familyHisView.findViewById(R.id.Button03);
    heartButton = (Switch2Button)familyHisView.findViewById(R.id.Button04);
    brainButton = (Switch2Button)familyHisView.findViewById(R.id.Button05);
    tumorButton = (Switch2Button)familyHisView.findViewById(R.id.Button06);
    liverButton = (Switch2Button)familyHisView.findViewById(R.id.Button07);
    nephButton = (Switch2Button)familyHisView.findViewById(R.id.Button08);
    highSpritBt = (Switch2Button)familyHisView.findViewById(R.id.Button09);
    // Runs before the listeners are attached, so setting the initial checks cannot reach
    // CheckBoxListener and add codes that are already in the list.
    initData();

    sugarButton.setOnCheckedChangeListener(new CheckBoxListener());
    highPressButton.setOnCheckedChangeListener(new CheckBoxListener());
    highBloodLipidBt.setOnCheckedChangeListener(new CheckBoxListener());
    heartButton.setOnCheckedChangeListener(new CheckBoxListener());
    brainButton.setOnCheckedChangeListener(new CheckBoxListener());
    tumorButton.setOnCheckedChangeListener(new CheckBoxListener());
    liverButton.setOnCheckedChangeListener(new CheckBoxListener());
    nephButton.setOnCheckedChangeListener(new CheckBoxListener());
    highSpritBt.setOnCheckedChangeListener(new CheckBoxListener());
    // The order of this list fixes the bit order of the string built when saving.
    allHisList.add(sugarButton);
    allHisList.add(highPressButton);
    allHisList.add(highBloodLipidBt);
    allHisList.add(heartButton);
    allHisList.add(brainButton);
    allHisList.add(tumorButton);
    allHisList.add(liverButton);
    allHisList.add(nephButton);
    allHisList.add(highSpritBt);
    saveTV = (TextView)familyHisView.findViewById(R.id.TextView01);
    saveTV.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        String allList = "";

        // One character per button, in allHisList order; with only diabetes and liver disease
        // checked the string is "100000100".
        for(int i=0;i<allHisList.size();i++){
          if(allHisList.get(i).isChecked()){
            allList = allList+"1";
          }else{
            allList = allList+"0";
          }
        }
        Log.e(TAG,"家族遗传病系列"+allList);
        // The handler only logs the string and shows the toast; the code list is not touched here.
        Toast.makeText(getActivity(),"保存成功!",Toast.LENGTH_SHORT).show();
      }
    });
  }

  /** 初始化数据 */
  private void initData()
  {
    // A null or empty list leaves every toggle in its layout default state.
    if (familyhistoryCodeList != null && familyhistoryCodeList.size() > 0)
    {
      for (int i = 0; i < familyhistoryCodeList.size(); i++)
      {
        // Each code checks its button, codes outside "1" to "9" are ignored, and a repeated code
        // only sets the same check again.
        String tempIll = familyhistoryCodeList.get(i);

        // 目前返回为2糖尿病，1高血压，3高血脂，4冠心病 5脑中风，6肿瘤，7肝病8肾病，9其他精神病
        if (tempIll.equals("2"))
        {
          sugarButton.setChecked(true);
        }

        if (tempIll.equals("1"))
        {
          highPressButton.setChecked(true);
        }

        if (tempIll.equals("3"))
        {
          highBloodLipidBt.setChecked(true);
        }

        if (tempIll.equals("4"))
        {
          heartButton.setChecked(true);
        }

        if (tempIll.equals("5"))
        {
          brainButton.setChecked(true);
        }

        if (tempIll.equals("6"))
        {
          tumorButton.setChecked(true);
        }

        if (tempIll.equals("7"))
        {
          liverButton.setChecked(true);
        }

        if (tempIll.equals("8"))
        {
          nephButton.setChecked(true);
        }

        if (tempIll.equals("9"))
        {
          highSpritBt.setChecked(true);
        }
      }
    }
  }

  /** Button选择监听 */
  class CheckBoxListener implements CompoundButton.OnCheckedChangeListener
  {

    /**
     * Checking appends the code and unchecking removes one occurrence by value. If the initial
     * list held "2" twice, one uncheck leaves one "2" behind, which getFamilyhistoryCodeList keeps
     * as a single entry.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView,
        boolean isChecked)
    {
      switch (buttonView.getId())
      {
        case R.id.Button01: // 糖尿病
          if (isChecked)
          {
            familyhistoryCodeList.add("2");
          }
          else
          {
            // remove with a String argument removes the first equal element by value; if the code
            // is absent the list is unchanged.
            familyhistoryCodeList.remove("2");
          }
          break;

        case R.id.Button02: // 高血压
          if (isChecked)
          {
            familyhistoryCodeList.add("1");
          }
          else
          {
            familyhistoryCodeList.remove("1");
          }
          break;

        case R.id.Button03: // 高血脂
          if (isChecked)
          {
            familyhistoryCodeList.add("3");
          }
          else
          {
            familyhistoryCodeList.remove("3");
          }
          break;
        case R.id.Button04: // 冠心病
          if (isChecked)
          {
            familyhistoryCodeList.add("4");
          }
          else
          {
            familyhistoryCodeList.remove("4");
          }
          break;
        case R.id.Button05: // 脑中风
          if (isChecked)
          {
            familyhistoryCodeList.add("5");
          }
          else
          {
            familyhistoryCodeList.remove("5");
          }
          break;
        case R.id.Button06: // 恶性肿瘤
          if (isChecked)
          {
            familyhistoryCodeList.add("6");
          }
          else
          {
            familyhistoryCodeList.remove("6");
          }
          break;
        case R.id.Button07: // 肝病
          if (isChecked)
          {
            familyhistoryCodeList.add("7");
          }
          else
          {
            familyhistoryCodeList.remove("7");
          }
          break;
        case R.id.Button08: // 肾病
          if (isChecked)
          {
            familyhistoryCodeList.add("8");
          }
          else
          {
            familyhistoryCodeList.remove("8");
          }
          break;
        case R.id.Button09: // 精神病
          if (isChecked)
          {
            familyhistoryCodeList.add("9");
          }
          else
          {
            familyhistoryCodeList.remove("9");
          }
          break;
      }
    }

  }
}
