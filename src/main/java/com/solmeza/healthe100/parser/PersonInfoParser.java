/*
 * Parses the personal profile response into a PersonInfoMod that is returned on every path. When
 * status is successful and familyResult is present, the basic profile is read first. Seven
 * optional sections follow in fixed order: past illnesses, allergies, family history, family
 * members, friends, family doctors and recent measurements. Every value is Uri-decoded, and each
 * section's items are collected into an instance list that is then handed to personInfoMod. A
 * JSONException or NumberFormatException stops the walk, so later sections are never set and the
 * partly filled model is returned.
 */
package com.solmeza.healthe100.parser;

import android.net.Uri;
import android.util.Log;

import com.solmeza.healthe100.mod.AppUserRegistInfo;
import com.solmeza.healthe100.mod.FamilyUserFriend;
import com.solmeza.healthe100.mod.PersonInfoMod;
import com.solmeza.healthe100.mod.RecentMeasureData;
import com.solmeza.healthe100.mod.ServiceDoctor;
import com.solmeza.healthe100.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoParser extends BaseParser {
	public String service;
	public String sessionId;
	public String errorCode;
	public String errorMsg;
	private static final String TAG = "PersonInfoParser";
	/**
	 * Replaced with a fresh object at the start of each parser call; a caller holding the previous
	 * model keeps that one.
	 */
	public PersonInfoMod personInfoMod;
	/**
	 * These lists are created once per parser instance and parser never clears them. Calling
	 * parser twice on the same instance appends the second response's items after the first.
	 */
	public List<AppUserRegistInfo> familyList = new ArrayList<AppUserRegistInfo>();
	public List<FamilyUserFriend> friendList = new ArrayList<FamilyUserFriend>();
	public List<ServiceDoctor> doctorList = new ArrayList<ServiceDoctor>();
	public ArrayList<String> anamnesis = new ArrayList<String>();
	public ArrayList<String> allergic = new ArrayList<String>();
	public ArrayList<String> familyhistory = new ArrayList<String>();
	public List<RecentMeasureData> recentData = new ArrayList<RecentMeasureData>();

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		// Created before the status check, so even a failed response returns a non-null, empty
		// model.
		personInfoMod = new PersonInfoMod();
		if (status == SUCCESS_CODE) {
			// Missing envelope keys fall back to empty strings rather than null.
			service = joObject.optString("service", "");
			sessionId = joObject.optString("sessionId", "");
			errorCode = joObject.optString("errorCode", "");
			errorMsg = joObject.optString("errorMsg", "");
			try {
				// A missing or empty-string familyResult skips everything below, and the returned
				// model then has none of its setters called.
				if (joObject.optString("familyResult", "").isEmpty()) {// 个人基本信息整体
					Log.e(TAG, "***familyResult:为空 personInfoMod整体为空");
				} else {
					JSONObject tempAllObject = joObject
							.getJSONObject("familyResult");
					// getString throws JSONException for any missing key. All seven basic reads
					// happen before the first setter, so one missing basic field leaves the whole
					// model blank.
					String id = Uri.decode(tempAllObject.getString("id"));
					String realName = Uri.decode(tempAllObject
							.getString("realName"));
					String image = Uri.decode(tempAllObject.getString("image"));
					String sex = Uri.decode(tempAllObject.getString("sex"));
					String year = Uri.decode(tempAllObject.getString("year"));
					String phone = Uri.decode(tempAllObject.getString("phone"));
					// Only phone gets a placeholder: when StringHelper.isText rejects the decoded
					// value, the fixed text "暂无电话" is stored instead.
					if (!StringHelper.isText(phone))
						phone = "暂无电话";
					String item3 = Uri.decode(tempAllObject.getString("item3"));
					personInfoMod.setId(id);
					personInfoMod.setRealName(realName);
					personInfoMod.setImage(image);
					personInfoMod.setSex(sex);
					personInfoMod.setYear(year);
					personInfoMod.setPhone(phone);
					personInfoMod.setItem3(item3);
					Log.e(TAG, "***个人基本信息: " + personInfoMod.toString());
					// 解析既往史
					if (!tempAllObject.isNull("anamnesis")
							&& !tempAllObject.optString("anamnesis", "").isEmpty()) {
						// Reached only when anamnesis is present, not JSON null and not an empty
						// string. An empty array still passes and adds no items; the same guard
						// pattern is used for each section below.
						JSONArray tempIllArray = tempAllObject
								.getJSONArray("anamnesis");
						for (int i = 0; i < tempIllArray.length(); i++) {
							anamnesis.add(Uri.decode(tempIllArray.getString(i)));
						}
						// The model receives the instance list itself, so items from earlier calls
						// on this parser are included.
						personInfoMod.setAnamnesis(anamnesis);
						Log.e(TAG, "***anamnesis:为空 既往史整体不为空");
					} else {
						// Both branches hand over the list, so the model gets a list, possibly
						// empty, whenever this section is reached.
						personInfoMod.setAnamnesis(anamnesis);
						Log.e(TAG, "***anamnesis:为空 既往史整体为空");
					}
					// 解析过敏史
					if (!tempAllObject.isNull("allergic")
							&& !tempAllObject.optString("allergic", "").isEmpty()) {
						JSONArray tempIllArray = tempAllObject
								.getJSONArray("allergic");
						for (int i = 0; i < tempIllArray.length(); i++) {
							allergic.add(Uri.decode(tempIllArray.getString(i)));
						}
						personInfoMod.setAllergic(allergic);
						Log.e(TAG, "***allergic:为空 过敏史整体不为空");
					} else {
						personInfoMod.setAllergic(allergic);
						Log.e(TAG, "***allergic:为空 过敏史整体为空");
					}
					// 解析家族病史
					if (!tempAllObject.isNull("familyhistory")
							&& !tempAllObject.optString("familyhistory", "").isEmpty()) {
						JSONArray tempIllArray = tempAllObject
								.getJSONArray("familyhistory");
						for (int i = 0; i < tempIllArray.length(); i++) {
							familyhistory.add(Uri.decode(tempIllArray
									.getString(i)));
						}
						personInfoMod.setFamilyhistory(familyhistory);
						Log.e(TAG, "***familyhistory:为空 家族病史整体不为空");
					} else {
						personInfoMod.setFamilyhistory(familyhistory);
						Log.e(TAG, "***familyhistory:为空 家族病史整体为空");
					}

					// 解析家庭成员信息整体
					if (!tempAllObject.isNull("appUser")
							&& !tempAllObject.optString("appUser", "").isEmpty()) {
						// A member is added only after all its fields are read. When one member
						// throws, the members before it stay in familyList, but setAppUser is
						// never called, so the model does not receive them.
						JSONArray familyArray = tempAllObject
								.getJSONArray("appUser");
						for (int i = 0; i < familyArray.length(); i++) {
							AppUserRegistInfo tempFamily = new AppUserRegistInfo();
							JSONObject temp = familyArray.getJSONObject(i);
							String userNO = Uri.decode(temp
									.getString("userServiceNo"));
							// Integer.valueOf throws NumberFormatException, which is caught
							// below like a JSONException, so a non-numeric userSeq or
							// year ends parsing early.
							int userSeq = Integer.valueOf(Uri.decode(temp
									.getString("userSeq")));
							String userName = Uri.decode(temp
									.getString("userName"));
							String sexF = Uri.decode(temp.getString("sex"));
							int yearF = Integer.valueOf(Uri.decode(temp
									.getString("year")));
							String termF = Uri.decode(temp
									.getString("famillyTerm"));
							String memo = Uri.decode(temp.getString("memo"));
							String height = Uri
									.decode(temp.getString("height"));
							String weight = Uri
									.decode(temp.getString("weight"));
							String mobiePhone = Uri.decode(temp
									.getString("mobiePhone"));
							String birthDate = Uri.decode(temp
									.getString("birthDate"));
							String haveBloodSugar = Uri.decode(temp
									.getString("haveBloodSugar"));
							String haveBloodPress = Uri.decode(temp
									.getString("haveBloodPress"));
							String haveHeart = Uri.decode(temp
									.getString("haveHeart"));
							String haveCore = Uri.decode(temp
									.getString("haveCore"));
							// This local status shadows the inherited status field only inside the
							// loop; the success check above has already run.
							String status = Uri
									.decode(temp.getString("status"));
							String userId = Uri.decode(temp.getString("id"));
							String picturePath = Uri.decode(temp
									.getString("picturePath"));
							tempFamily.setId(userId);
							tempFamily.setUserServiceNo(userNO);
							tempFamily.setUserSeq(userSeq);
							tempFamily.setUserName(userName);
							tempFamily.setSex(sexF);
							tempFamily.setYear(yearF);
							tempFamily.setFamillyTerm(termF);
							tempFamily.setMemo(memo);
							tempFamily.setHeight(height);
							tempFamily.setWeight(weight);
							tempFamily.setMobiePhone(mobiePhone);
							tempFamily.setBirthDate(birthDate);
							tempFamily.setHaveBloodSugar(haveBloodSugar);
							tempFamily.setHaveBloodPress(haveBloodPress);
							tempFamily.setHaveHeart(haveHeart);
							tempFamily.setHaveCore(haveCore);
							tempFamily.setStatus(status);
							tempFamily.setPicturePath(picturePath);
							// Members keep the array's order; entries are not checked for
							// duplicate ids.
							familyList.add(tempFamily);
						}
						Log.e(TAG, "***appUser:不为空 家庭成员familyList.size()"
								+ familyList.size());
						personInfoMod.setAppUser(familyList);
					} else {
						personInfoMod.setAppUser(familyList);
						Log.e(TAG, "***appUser:为空 家庭成员整体为空");
					}
					// 解析好友信息整体
					if (!tempAllObject.isNull("userFriend")
							&& !tempAllObject.optString("userFriend", "").isEmpty()) {
						// Same guard and abort rules as the family members. A friend missing any
						// of its six keys ends the whole parse.
						JSONArray friendArray = tempAllObject
								.getJSONArray("userFriend");
						for (int i = 0; i < friendArray.length(); i++) {
							FamilyUserFriend friend = new FamilyUserFriend();
							JSONObject temp = friendArray.getJSONObject(i);
							String id_fd = Uri.decode(temp.getString("id"));
							String realName_fd = Uri.decode(temp
									.getString("realName"));
							String image_fd = Uri.decode(temp
									.getString("image"));
							String sex_fd = Uri.decode(temp.getString("sex"));
							// Kept as text here, while the family-member year is converted with
							// Integer.valueOf and can fail on non-numeric input.
							String year_fd = Uri.decode(temp.getString("year"));
							String phone_fd = Uri.decode(temp
									.getString("phone"));
							friend.setId(id_fd);
							friend.setRealName(realName_fd);
							friend.setImage(image_fd);
							friend.setSex(sex_fd);
							friend.setYear(year_fd);
							friend.setPhone(phone_fd);
							friendList.add(friend);
						}
						// These three logs only print the raw section, the array and the count;
						// they do not change state.
						Log.e(TAG, "***userFriend:不为空  "
								+ tempAllObject.optString("userFriend", ""));
						Log.e(TAG, "***userFriend:不为空  " + friendArray.toString());
						Log.e(TAG, "***userFriend:不为空  好友成员friendList.size()"
								+ friendList.size());
						personInfoMod.setUseFriend(friendList);
					} else {
						personInfoMod.setUseFriend(friendList);
						Log.e(TAG, "***useFriend:为空 好友成员整体为空"
								+ personInfoMod.getUseFriend().size());
					}
					// 解析家庭医生信息整体
					if (!tempAllObject.isNull("familyDoctor")
							&& !tempAllObject.optString("familyDoctor", "")
							.isEmpty()) {
						// Doctors are read the same way; evaluateRate is stored through
						// setEvaluateRate, and every field stays a string.
						JSONArray doctorArray = tempAllObject
								.getJSONArray("familyDoctor");
						for (int i = 0; i < doctorArray.length(); i++) {
							ServiceDoctor doctor = new ServiceDoctor();
							JSONObject temp = doctorArray.getJSONObject(i);
							String id_doc = Uri.decode(temp.getString("id"));
							String realName_doc = Uri.decode(temp
									.getString("realName"));
							String deptId = Uri.decode(temp
									.getString("deptId"));
							String orgId = Uri
									.decode(temp.getString("orgId"));
							String phone_doc = Uri.decode(temp
									.getString("phone"));
							String year_doc = Uri
									.decode(temp.getString("year"));
							String sex_doc = Uri.decode(temp.getString("sex"));
							String rank = Uri.decode(temp.getString("rank"));
							String evaluate = Uri.decode(temp
									.getString("evaluate"));
							String evaluate_r = Uri.decode(temp
									.getString("evaluateRate"));
							String reDesc = Uri.decode(temp
									.getString("reDesc"));
							doctor.setId(id_doc);
							doctor.setRealName(realName_doc);
							doctor.setDeptId(deptId);
							doctor.setOrgId(orgId);
							doctor.setPhone(phone_doc);
							doctor.setYear(year_doc);
							doctor.setSex(sex_doc);
							doctor.setRank(rank);
							doctor.setEvaluate(evaluate);
							doctor.setEvaluateRate(evaluate_r);
							doctor.setReDesc(reDesc);
							doctorList.add(doctor);
						}
						Log.e(TAG, "***familyFoctor:不为空  医生成员doctorList.size()"
								+ doctorList.size());
						personInfoMod.setFamilyFoctor(doctorList);
					} else {
						personInfoMod.setFamilyFoctor(doctorList);
						Log.e(TAG, "***familyFoctor:为空 医生成员整体为空");
					}
					// 解析最近测量数据
					if (!tempAllObject.isNull("dataVO")
							&& !tempAllObject.optString("dataVO", "").isEmpty()) {
						// Each measurement fills public fields of RecentMeasureData directly
						// instead of using setters. Any missing key throws and drops that entry
						// and every later one.
						JSONArray tempDataVoArray = tempAllObject
								.getJSONArray("dataVO");
						for (int i = 0; i < tempDataVoArray.length(); i++) {
							JSONObject temp = tempDataVoArray.getJSONObject(i);
							RecentMeasureData tempAppDataVO = new RecentMeasureData();
							tempAppDataVO.id = Uri
									.decode(temp.getString("id"));
							tempAppDataVO.bmi = Uri.decode(temp
									.getString("bmi"));
							tempAppDataVO.userId = Uri.decode(temp
									.getString("userId"));
							tempAppDataVO.height = Uri.decode(temp
									.getString("height"));
							tempAppDataVO.weight = Uri.decode(temp
									.getString("weight"));
							tempAppDataVO.dateType = Uri.decode(temp
									.getString("dateType"));
							tempAppDataVO.ifException = Uri.decode(temp
									.getString("ifException"));
							tempAppDataVO.high = Uri.decode(temp
									.getString("high"));
							tempAppDataVO.low = Uri.decode(temp
									.getString("low"));
							tempAppDataVO.pulse = Uri.decode(temp
									.getString("pulse"));
							tempAppDataVO.spo2 = Uri.decode(temp
									.getString("spo2"));
							tempAppDataVO.pr = Uri
									.decode(temp.getString("pr"));
							tempAppDataVO.sugar = Uri.decode(temp
									.getString("sugar"));
							tempAppDataVO.inputPeriod = Uri.decode(temp
									.getString("inputPeriod"));
							tempAppDataVO.heartRate = Uri.decode(temp
									.getString("heartRate"));
							tempAppDataVO.heartData = Uri.decode(temp
									.getString("heartData"));
							tempAppDataVO.deviceType = Uri.decode(temp
									.getString("deviceType"));
							tempAppDataVO.sendDateTime = Uri.decode(temp
									.getString("sendDateTime"));
							tempAppDataVO.cholestero = Uri.decode(temp
									.getString("cholestero"));
							tempAppDataVO.uric = Uri.decode(temp
									.getString("uric"));
							tempAppDataVO.measurementTime = Uri.decode(temp
									.getString("measurementTime"));
							tempAppDataVO.ifTranslation = Uri.decode(temp
									.getString("ifTranslation"));
							tempAppDataVO.diagnosis = Uri.decode(temp
									.getString("diagnosis"));
							tempAppDataVO.triglycerides = Uri.decode(temp
									.getString("triglycerides"));
							tempAppDataVO.totalCholesterol = Uri.decode(temp
									.getString("totalCholesterol"));
							tempAppDataVO.highDensity = Uri.decode(temp
									.getString("highDensity"));
							tempAppDataVO.lowDensity = Uri.decode(temp
									.getString("lowDensity"));
							recentData.add(tempAppDataVO);
							// Logged once per entry inside the loop, after the entry has been
							// added.
							Log.e(TAG, "***dataVO:不为空  最近测量数据recentData.size()"
									+ tempAppDataVO.toString());
						}
						// Set only after the whole array is read, so a failure midway leaves the
						// model without recent data even though recentData holds the earlier
						// entries.
						personInfoMod.setRecentData(recentData);
						Log.e(TAG, "***dataVO:不为空  最近测量数据recentData.size()"
								+ recentData.size());
					} else {
						Log.e(TAG, "***anamnesis:为空 最近自测数据整体为空");
						// An absent section still hands the model the, possibly empty, recentData
						// list, like the other sections.
						personInfoMod.setRecentData(recentData);
					}

				}
			} catch (JSONException e) {
				// Both catch branches return the same model as the normal path. It keeps whatever
				// setters ran before the failure, and the public lists keep the items added so
				// far.
				e.printStackTrace();
				Log.e(TAG, "JSONException****:");
				return personInfoMod;
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Log.e(TAG, "NumberFormatException****:");
				return personInfoMod;
			}
		} else {
			// For a non-success status, the empty model created above is returned, and service,
			// sessionId, errorCode and errorMsg are not updated.
			Log.e(TAG, "服务器 返回码直接错误:");
		}
		return personInfoMod;
	}
}
