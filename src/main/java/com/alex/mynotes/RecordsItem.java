package com.alex.mynotes;

// Контейнер для item-а записи , состоящий из его типа и контента
class RecordsItem {
    final String type;
    final String content;

    /**
     * Both fields are fixed here; Record.getRecordName reads content.
     */
    RecordsItem(String type, String content){
        this.type=type;
        this.content=content;
    }
}
