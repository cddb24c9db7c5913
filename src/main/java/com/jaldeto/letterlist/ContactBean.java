/*
 * Plain data holder for a grouped list. Each ContactBean is one group with a title string and its
 * list of entries, and the nested ContactBeanDetail is one entry with a contactPerson string and a
 * code. Nothing is validated or copied: setters store what they are given and getters return it,
 * so the list stays null until it is set.
 */
package com.jaldeto.letterlist;

import java.util.List;

/**
 * 分组: letter 为组标题(字母或类别), contactBeanDetail 为组内条目
 */
public class ContactBean {

    private String letter;
    private List<ContactBeanDetail> contactBeanDetail;

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public List<ContactBeanDetail> getContactBeanDetail() {
        return contactBeanDetail;
    }

    public void setContactBeanDetail(List<ContactBeanDetail> contactBeanDetail) {
        this.contactBeanDetail = contactBeanDetail;
    }

    public static class ContactBeanDetail {

        private String contactPerson;
        private String code;

        public String getContactPerson() {
            return contactPerson;
        }

        public void setContactPerson(String contactPerson) {
            this.contactPerson = contactPerson;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
