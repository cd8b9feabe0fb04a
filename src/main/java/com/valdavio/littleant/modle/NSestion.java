package com.valdavio.littleant.modle;

import com.valdavio.littleant.R;

import java.util.ArrayList;
import java.util.List;

/** A group of the personal menu: a section key, its title and icon, and the items it holds. */
public class NSestion {
    private String section;
    private String title;
    private int icon;
    private List<NSectionItem> items = new ArrayList<NSectionItem>();

    public static NSestion createNSestion(String section) {
        NSestion s = new NSestion();
        s.section = section;
        if (section.equals("student_common")) {
            s.title = "常用";
            s.icon = R.drawable.ic_collect;
        } else if (section.equals("student_class")) {
            s.title = "课堂";
            s.icon = R.drawable.icon_kuai_ketang;
        } else if (section.equals("student_homework")) {
            s.title = "作业";
            s.icon = R.drawable.icon_kuai_zuoye;
        } else if (section.equals("student_study_resourse")) {
            s.title = "学习资源";
            s.icon = R.drawable.icon_teacher_more_study;
        } else if (section.equals("student_more")) {
            s.title = "更多";
            s.icon = R.drawable.icon_more;
        }
        return s;
    }

    public String getSection() {
        return section;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public List<NSectionItem> getItems() {
        return items;
    }
}
