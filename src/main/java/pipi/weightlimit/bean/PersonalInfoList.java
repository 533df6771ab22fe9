/*
 * Keeps the ordered rows of the personal-profile screen in one static list shared by the whole
 * process. getInstance lazily creates a single instance. dataInit clears the list and refills it
 * with thirteen PersonalInfo rows in display order. Each row reads the current user when it is
 * built, so the values reflect whatever user User holds at the moment dataInit runs.
 */
package pipi.weightlimit.bean;

import java.util.ArrayList;

/**
 * 我的  个人信息lsit
 */
public class PersonalInfoList {
    private static PersonalInfoList personals;
    /**
     * Public and static, so it is shared no matter which instance is used; dataInit changes its
     * contents in place and does not create a new list.
     */
    public static ArrayList<PersonalInfo> personalList = new ArrayList<>();

    private PersonalInfoList(){}

    public static PersonalInfoList getInstance(){
        if(personals == null){
            personals = new PersonalInfoList();
        }

        return personals;
    }

    public void dataInit(){
        // Clearing first keeps repeated calls from adding duplicate rows.
        personalList.clear();
        PersonalInfo realName = new PersonalInfo("真实姓名","realName",true,true);
        PersonalInfo nickname = new PersonalInfo("昵称","nickname",false,true);
        PersonalInfo gender = new PersonalInfo("性别","gender",false,true);
        PersonalInfo birthday = new PersonalInfo("出生年月","birthday",false,true);
        PersonalInfo mailbox = new PersonalInfo("邮箱","email",false,true);
        PersonalInfo city = new PersonalInfo("所在城市","city",false,true);
        PersonalInfo school = new PersonalInfo("毕业(所在)院校","college",false,true);
        PersonalInfo lifeStatus = new PersonalInfo("生存状态","lifeStatus",false,true);
        PersonalInfo practiseHobby = new PersonalInfo("运动习惯","practiseHobby",false,true);
        PersonalInfo height = new PersonalInfo("身高","height",true,true);
        PersonalInfo hopeWeight = new PersonalInfo("期望体重","hopeWeight",false,true);
        // Original weight and original body fat are the only rows created with changeFlag false;
        // realName and height are the only rows with intervalFlag true.
        PersonalInfo originalWeight = new PersonalInfo("原体重","curWeight",false,false);
        PersonalInfo originalFat = new PersonalInfo("原体脂","fatori",false,false);
        personalList.add(realName);
        personalList.add(nickname);
        personalList.add(gender);
        personalList.add(birthday);
        personalList.add(mailbox);
        personalList.add(city);
        personalList.add(school);
        personalList.add(lifeStatus);
        personalList.add(practiseHobby);
        personalList.add(height);
        personalList.add(hopeWeight);
        personalList.add(originalWeight);
        personalList.add(originalFat);
    }
}
