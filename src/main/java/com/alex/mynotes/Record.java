package com.alex.mynotes;

import java.util.ArrayList;

// Контейнер записи, содержащий в листе все item-ы записи (контакта)
class Record {
    final ArrayList<RecordsItem> recordsItemList=new ArrayList<>();
    String name="";

    //Пополнение листа recordsItemList
    void addRecordItem(String recordType, String itemValue){
        recordsItemList.add(new RecordsItem(recordType, itemValue));
    }

    //Отдать имя записи, при пустой строке составить имя из первого не пустого item-а
    String getRecordName(){
        // An empty list or all-empty items give "". Example: "Shopping list for Monday" becomes
        // "Shopping list f ...".
        String result_name="";

        if(!name.isEmpty())result_name=name;
        else {
            for (RecordsItem item : recordsItemList) {
                if(!item.content.isEmpty()){
                    result_name=item.content;
                    if(result_name.length()>15) result_name=result_name.substring(0,15)+" ...";
                    break;
                }
            }
        }

        return result_name;
    }
}
