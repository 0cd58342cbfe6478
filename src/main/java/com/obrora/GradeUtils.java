package com.obrora;

import java.util.ArrayList;

import module.common.constants.DialogUtils;
import module.vocabulary.GradeBean;

public class GradeUtils {

    /** Grade name for an id from DialogUtils' grade list; "" for an unknown id. */
    public static String getGradeNameById(String id) {
        ArrayList<GradeBean> gradeList = DialogUtils.getGradeList();
        for (GradeBean gradeBean : gradeList) {
            if (String.valueOf(gradeBean.getGradeId()).equals(id)) {
                return gradeBean.getGradeName();
            }
        }
        return "";
    }
}
