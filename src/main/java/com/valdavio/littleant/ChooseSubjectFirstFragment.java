/*
 * Lets a student build a set of up to six subjects and then either start a self-practice duel, or
 * spend an equipment item ("决斗" for one opponent, "万箭齐发" for many) on chosen classmates. Subjects
 * come back from a KnowledgeFragment and live in the SubjectLinearView; each submit path joins
 * their ids into a comma list for WebService.addDuel. The equipment catalog loads once when the
 * fragment is prepared. Picking an equipment opens a bottom popup, but only after the user's own
 * equipment count arrives. Confirming in that popup opens the inner ChoosePeopleFragment, which
 * sends the duel and then one link message per chosen user.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Contact;
import com.valdavio.littleant.modle.Equipment;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.modle.UserEquipment;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.student.R;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.SubjectLinearView;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;
import com.flask.floatingactionmenu.FadingBackgroundView;
import com.flask.floatingactionmenu.FloatingActionButton;
import com.flask.floatingactionmenu.FloatingActionMenu;
import com.flask.floatingactionmenu.FloatingActionToggleButton;
import com.flask.floatingactionmenu.OnFloatingActionMenuSelectedListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Handles clicks on the subject picker, the action bar confirm text and the popup cancel button,
 * and also receives selections from the floating action menu.
 */
public class ChooseSubjectFirstFragment extends BaseFragment implements View.OnClickListener, OnFloatingActionMenuSelectedListener {

    private View select_subject;
    /**
     * The one bottom popup currently built; it is null until the first user-equipment response
     * arrives, and a later showPopWindow call replaces it.
     */
    private PopupWindow window;

    private FadingBackgroundView fadingBackgroundView;
    private FloatingActionMenu floatingActionMenu;
    private RelativeLayout mMenuContainer;
    private FloatingActionToggleButton toggleButton;
    private SubjectLinearView subjects;
    /**
     * Equipment id later sent to addDuel by ChoosePeopleFragment; showPopWindow sets it from the
     * catalog entry with the chosen name, then again from the user's own equipment record.
     */
    private String equipmentId;
    /**
     * Subjects handed to KnowledgeFragment; on return, the subject view is rebuilt from this list,
     * and the six-item limit in onClick is checked against it.
     */
    private ArrayList<PushSubject> pushSubjectsAll = new ArrayList<PushSubject>();
    /**
     * Equipment catalog filled asynchronously in onActivityPrepared; until that response arrives,
     * showPopWindow finds no catalog entry and leaves the icon and function text blank.
     */
    private List<Equipment> equipments=new ArrayList<Equipment>();

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.choose_subject_input, container, false);
        select_subject = rootView.findViewById(R.id.select_subject);
        mMenuContainer = (RelativeLayout) rootView.findViewById(R.id.menu_container);
        floatingActionMenu = (FloatingActionMenu) rootView.findViewById(R.id.fam);
        fadingBackgroundView = (FadingBackgroundView) rootView.findViewById(R.id.fading);
        toggleButton = (FloatingActionToggleButton) rootView.findViewById(R.id.fab_toggle);
        // Linking the fading background lets the menu dim the screen behind it while it is open;
        // selections are then reported to onFloatingActionMenuSelected.
        floatingActionMenu.setFadingBackgroundView(fadingBackgroundView);
        floatingActionMenu.setOnFloatingActionMenuSelectedListener(this);
        select_subject.setOnClickListener(this);
        subjects = (SubjectLinearView) rootView.findViewById(R.id.subjects);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The confirm text is routed to onClick, where it submits the listed subjects as a
        // self-addressed duel.
        setRightText("确定");
        getRightText().setOnClickListener(this);
        subjects.setOnSubjectClickListener(new SubjectLinearView.OnSubjectClickListener() {
            @Override
            public void onSubjectClick(PushSubject subject) {
                // The detail page gets the subject id as both sid and fid, with type=1.
                startFragment(new WebViewFragment(App.VALDAVIO_FOR_EDUCATION_ROOT + "/subjectsdo/subjectsDo!subjectDetailShow?sid=" + subject.getId() + "&type=1" + "&fid=" + subject.getId()));
            }
        });
        // Each returned equipment is appended, so the list holds the whole catalog returned for
        // this fragment instance.
        WebService.getInsance(getActivity()).getAllEquipment(new ObjectRequest<Equipment, QXResponse<List<Equipment>>>() {
            @Override
            public void onResponse(QXResponse<List<Equipment>> response) {
                super.onResponse(response);
                equipments.addAll(response.getResult());
            }
        });
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "已选题目";
    }

    @Override
    public void onClick(View v) {
        if (v == select_subject) {
            //选题
            if (pushSubjectsAll.size() < 6) {
                // Subclassed in place so that, when the picker finishes with a result, the subject
                // view is cleared and redrawn from pushSubjectsAll, and the picker shows no action
                // bar of its own.
                KnowledgeFragment knowledgeFragment = new KnowledgeFragment(true) {
                    @Override
                    protected void finishForResult(Bundle bundle) {
                        super.finishForResult(bundle);
                        subjects.removeAllViews();
                        subjects.addSubjects(pushSubjectsAll);
                    }

                    @Override
                    protected boolean hasActionBar() {
                        return false;
                    }
                };
                // Syncs the list with what the view currently shows before handing it to the
                // picker: it adopts the view's list when that list is non-empty, otherwise it
                // empties the existing list object.
                if (subjects.getSubjects() != null && subjects.getSubjects().size() != 0) {
                    pushSubjectsAll = subjects.getSubjects();
                } else {
                    pushSubjectsAll.removeAll(pushSubjectsAll);
                }
                knowledgeFragment.setpushSubjects(pushSubjectsAll);
                startFragment(knowledgeFragment);
                knowledgeFragment.setOnKnowledgeSelectListener(new KnowledgeFragment.OnKnowledgeSelectListener() {
                    @Override
                    public void onKnowledgeSelect(KnowledgePoint point) {
                    }
                });
            } else {
                ToastUtils.getInstance(getActivity()).show("不能超过6个");
            }
        } else if (v.getId() == R.id.cancel) {
            dismissPopwindow();
        } else if (v == getRightText()) {
            // Ids are joined each with a trailing comma, e.g. subjects 3 and 7 give "3,7,"; with
            // no subjects the string stays empty.
            String subjectId = "";
            ArrayList<PushSubject> pushSubjects = subjects.getSubjects();
            for (int i = 0; i < pushSubjects.size(); i++) {
                PushSubject pushSubject = pushSubjects.get(i);
                subjectId += pushSubject.getId() + ",";
            }
            String ident = App.getInstance(getActivity()).getIdent();

            // The target is the logged-in user's own uid, and "-1" is passed where
            // ChoosePeopleFragment passes an equipment id; the loading indicator covers the
            // request and is removed on both success and error.
            WebService.getInsance(getActivity()).addDuel(new ObjectRequest<Long, QXResponse<Long>>() {
                @Override
                public void onRequestStart() {
                    super.onRequestStart();
                    showLoading();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    dismissLoading();
                }

                @Override
                public void onResponse(QXResponse<Long> response) {
                    super.onResponse(response);
                    dismissLoading();
                    ToastUtils.getInstance(getActivity()).show("成功");
                    finish();
                }
            }, ident, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", subjectId, "-1");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup's height was taken from the old layout, so it is closed rather than left at
        // the wrong size.
        dismissPopwindow();
    }

    @Override
    public void onFloatingActionMenuSelected(FloatingActionButton fab) {
        // The toggle button also reports selections; it only opens and closes the menu, so it is
        // ignored here.
        if (fab.getId() != R.id.fab_toggle) {
            toggleButton.toggleOff();
            // Every menu action needs at least one subject on screen, checked by the view's child
            // count.
            if (subjects.getChildCount() == 0) {
                ToastUtils.getInstance(getActivity()).show("至少选择一个题目");
            } else if (fab.getId() == R.id.floating_pk) {
                //决斗
                showPopWindow("决斗");

            } else if (fab.getId() == R.id.floating_wanjianqifa) {
                //万箭齐发
                showPopWindow("万箭齐发");

            } else if (fab.getId() == R.id.floating_zijizuoti) {
                // Same self-addressed submission as the confirm text in onClick, but without a
                // loading indicator or error handling.
                String subjectId = "";
                ArrayList<PushSubject> pushSubjects = subjects.getSubjects();
                for (int i = 0; i < pushSubjects.size(); i++) {
                    PushSubject pushSubject = pushSubjects.get(i);
                    subjectId += pushSubject.getId() + ",";
                }
                String ident = App.getInstance(getActivity()).getIdent();

                WebService.getInsance(getActivity()).addDuel(new ObjectRequest<Long, QXResponse<Long>>() {
                    @Override
                    public void onResponse(QXResponse<Long> response) {
                        super.onResponse(response);
                        ToastUtils.getInstance(getActivity()).show("成功");
                        finish();
                    }
                }, ident, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", subjectId, "-1");
            }
        }
    }

    /**
     * Builds the popup view now and fills in the catalog details, but the window is only created
     * and shown inside the user-equipment response. That response decides whether the button
     * confirms or offers to buy.
     */
    public void showPopWindow(final String name) {
        String ident = App.getInstance(getActivity()).getIdent();
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.zuoti_equipment_popup, null);
        CircleImageView avatar_image = (CircleImageView) popupView.findViewById(R.id.avatar_image);
        TextView avatar_name = (TextView) popupView.findViewById(R.id.avatar_name);
        App.getInstance(getActivity()).getBitmapUtils().display(avatar_image, App.getInstance(getActivity()).getLoginUsers().getAvatar());
        avatar_name.setText(App.getInstance(getActivity()).getLoginUsers().getName());
        final TextView avatar_equip_num = (TextView) popupView.findViewById(R.id.avatar_equip_num);
        final CircleImageView equipment_image = (CircleImageView) popupView.findViewById(R.id.equipment_image);
        final TextView equipment_name = (TextView) popupView.findViewById(R.id.equipment_name);
        final TextView equipment_function = (TextView) popupView.findViewById(R.id.equipment_function);
        final TextView equipment_type_text = (TextView) popupView.findViewById(R.id.equipment_type_text);
        final TextView ensure = (TextView) popupView.findViewById(R.id.ensure);
        TextView cancel = (TextView) popupView.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        // The button's text, set in the response below, decides the action: "确定" opens contact
        // selection (single choice for "决斗", multiple for "万箭齐发"), and "购买" opens the equipment
        // purchase page for the logged-in user.
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("确定".equals(ensure.getText())) {
                /* 确定操作 */
                    dismissPopwindow();
                    if (name.equals("决斗")) {
                        startFragment(new ChoosePeopleFragment(name, true));
                    } else if (name.equals("万箭齐发")) {
                        startFragment(new ChoosePeopleFragment(name, false));
                    }
                } else if ("购买".equals(ensure.getText())) {
                /* 购买操作 */
                    dismissPopwindow();
                    startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/user/getEquipments/" + App.getInstance(getActivity()).getLoginUsers().getColUid()));
                }
            }
        });
        equipment_name.setText(name);
        // Matching is by exact name; if several catalog entries share the name, the last one's
        // icon, function and id remain.
        for (Equipment equipment : equipments) {
            if (equipment.getName().equals(name)) {
                App.getInstance(getActivity()).getBitmapUtils().display(equipment_image, equipment.getIcon());
                equipment_function.setText(equipment.getFunction());
                equipmentId = equipment.getId() + "";
            }
        }
        WebService.getInsance(getActivity()).getUserEquipments(new ObjectRequest<UserEquipment, QXResponse<List<UserEquipment>>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoading();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoading();
            }

            @Override
            public void onResponse(QXResponse<List<UserEquipment>> response) {
                super.onResponse(response);
                dismissLoading();
                List<UserEquipment> list = response.getResult();
                UserEquipment p = findUserEquipentByName(list, name);
                // A missing record or a zero count offers purchase; a positive count shows how
                // many the user holds and asks to confirm spending one.
                if (p != null && p.getCount() != 0) {
                    equipmentId = p.getEquipment().getId() + "";
                    avatar_equip_num.setText("您拥有" + p.getCount() + "张" + name);
                    ensure.setText("确定");
                    equipment_type_text.setText("将扣除您锦囊中的一张" + name + ",您确定要使用吗?");
                } else {
                    avatar_equip_num.setText("您拥有0张" + name);
                    ensure.setText("购买");
                    equipment_type_text.setText("您没有" + name + ",是否需要购买?");
                }
                // The response can arrive after the fragment's view is gone; without this check
                // getView().getHeight() would throw.
                if (getView() == null) {
                    return;
                }
                // The popup is 10/18 of the fragment height on tablets and in phone portrait, and
                // 10/16 in phone landscape; e.g. 1800 px gives 1000 px and 1080 px gives 675 px.
                // Multiplying before dividing keeps integer truncation small.
                if (!App.isTablet(getActivity())) {
                    if (!isScreenChange()) {
                        window = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, getView().getHeight() * 10 / 18);
                    } else {
                        window = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, getView().getHeight() * 10 / 16);
                    }
                } else {
                    window = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, getView().getHeight() * 10 / 18);
                }
                // A focusable window with a fully transparent background, shown at the bottom of
                // the activity's decor view.
                window.setFocusable(true);
                // 实例化一个全透明的ColorDrawable
                ColorDrawable dw = new ColorDrawable(0x00000000);
                window.setBackgroundDrawable(dw);
                window.setAnimationStyle(R.style.pop_anim_style);
                window.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                // The activity is dimmed while the popup shows, and the dismiss listener restores
                // full opacity however the popup closes.
                setWindowAlpha(0.5f);
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setWindowAlpha(1);
                    }
                });

            }
        }, ident);
    }

    /**
     * The window may not exist yet, or may already be closed, when cancel or a configuration
     * change arrives.
     */
    private void dismissPopwindow() {
        if (window != null && window.isShowing())
            window.dismiss();
    }

    @Override
    public boolean isScreenChange() {
        Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息

        int ori = mConfiguration.orientation; //获取屏幕方向

        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;

        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;

        }
        return false;
    }

    /**
     * Linear search by equipment name that returns the first match, or null when the list is null
     * or nothing matches.
     */
    private UserEquipment findUserEquipentByName(List<UserEquipment> list, String name) {
        if (list != null) {
            for (UserEquipment userEquipment : list) {
                if (userEquipment.getEquipment().getName().equals(name)) {
                    return userEquipment;
                }
            }
        }
        return null;
    }

    /**
     * Inner (non-static) so it can read the outer subject view, equipmentId and sendLinkMessage,
     * and close the outer fragment when it is done.
     */
    public class ChoosePeopleFragment extends UserContactsFragment {

        private String equipmentName;
        /**
         * True gives single selection for a duel; false lets several contacts be toggled.
         */
        private boolean isPk;
        /**
         * Contacts picked so far, in pick order; their uids become the addDuel target list.
         */
        private List<Contact> contacts = new ArrayList<Contact>();

        public ChoosePeopleFragment(String equipmentName, boolean isPk) {
            this.equipmentName = equipmentName;
            this.isPk = isPk;
        }

        @Override
        protected boolean hasActionBar() {
            return true;
        }

        @Override
        public String getTitle(Context context) {
            return "请选择您要" + equipmentName + "的对象";
        }

        @Override
        protected boolean selectAble() {
            return true;
        }

        /**
         * After the base filtering, only users whose type is "STUD" stay in the adapter's data.
         */
        @Override
        protected void leachUsers(List<Users> data) {
            super.leachUsers(data);
            for (Users users : data) {
                if (!users.getColUtype().equals("STUD")) {
                    mAdapter.getDatas().remove(users);
                }
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onActivityPrepared(Bundle savedInstanceState) {
            super.onActivityPrepared(savedInstanceState);
            setRightText("确定");
            getRightText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subject ids and user ids are both joined with trailing commas, as in the
                    // outer submit paths.
                    String subjectId = "";
                    ArrayList<PushSubject> pushSubjects = subjects.getSubjects();
                    for (int i = 0; i < pushSubjects.size(); i++) {
                        PushSubject pushSubject = pushSubjects.get(i);
                        subjectId += pushSubject.getId() + ",";
                    }
                    String usersId = "";
                    for (int i = 0; i < contacts.size(); i++) {
                        // Assumes every picked Contact is a Users instance; any other Contact type
                        // would throw ClassCastException here.
                        Users users = (Users) contacts.get(i);
                        usersId += users.getColUid() + ",";
                    }
                    String ident = App.getInstance(getActivity()).getIdent();

                    WebService.getInsance(getActivity()).addDuel(new ObjectRequest<Long, QXResponse<Long>>() {
                        @Override
                        public void onResponse(final QXResponse<Long> response) {
                            super.onResponse(response);
                            for (int i = 0; i < contacts.size(); i++) {
                                Users users = (Users) contacts.get(i);
                                Message message = new Message();
                                message.setCommand("message");
                                message.setContent(equipmentName);
                                message.setCreateTime(new Date(System.currentTimeMillis()));
                                message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
                                message.setState(0);
                                message.setToType(1);
                                message.setToId(users.getColUid());
                                message.setToUser(users);
                                message.setUuid(UUID.randomUUID().toString());
                                MessageAttachMent attachMent = new MessageAttachMent();
                                attachMent.setAddress(App.PHONE_SERVICE_ROOT + "/play/duel/" + response.getResult() + "/" + users.getColUid());
                                attachMent.setCreateTime(new Date(System.currentTimeMillis()));
                                attachMent.setCover("http://png.findicons.com/files/icons/2083/go_green_web/64/link.png");
                                attachMent.setType(4);
                                attachMent.setUser(App.getInstance(getActivity()).getLoginUsers());
                                attachMent.setContent("这是一个" + equipmentName + "的连接");
                                message.setAttachment(attachMent);
                                // The recipient's copy links to their own page, while the stored
                                // copy links to the sender's page.
                                sendLinkMessage(message, App.PHONE_SERVICE_ROOT + "/play/duel/" + response.getResult() + "/" + users.getColUid(), App.PHONE_SERVICE_ROOT + "/play/duel/" + response.getResult() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid());
                                // On the last recipient, both this fragment and the outer one
                                // close; with no contacts picked, the loop never runs and nothing
                                // closes.
                                if (i == contacts.size() - 1) {
                                    ToastUtils.getInstance(getActivity()).show(equipmentName + "成功");
                                    finish();
                                    ChooseSubjectFirstFragment.this.finish();
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            ToastUtils.getInstance(getActivity()).show(equipmentName + "失败");
                        }
                    }, ident, usersId, subjectId, equipmentId);
                }
            });
        }


        /**
         * In duel mode, every tap replaces the selection with the tapped contact; otherwise a tap
         * toggles that contact in and out of the selection.
         */
        @Override
        protected void onItemClick(int position, Contact contact) {
            if (isPk) {
                contacts.removeAll(contacts);
                Set<Integer> selectedPositions = mAdapter.getSelectedPositions();
                // Clearing the adapter's own set, not a copy, keeps only the new position
                // highlighted.
                selectedPositions.removeAll(selectedPositions);
                mAdapter.getSelectedPositions().add(position);
                contacts.add(contact);
                mAdapter.notifyDataSetChanged();
            } else {
                if (contacts.contains(mAdapter.getItem(position))) {
                    contacts.remove(mAdapter.getItem(position));
                    // On a Set, remove takes the boxed position as an element, not as an index.
                    mAdapter.getSelectedPositions().remove(position);
                } else {
                    contacts.add(mAdapter.getItem(position));
                    mAdapter.getSelectedPositions().add(position);
                }
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * The same message object is used twice, so the order matters: the fixed content is set and
     * the address points at the recipient's page while it is sent through MsgConnection, then the
     * address is switched to the sender's page before updateMessage stores it locally.
     */
    protected void sendLinkMessage(Message message, String otherUrl, String selfUrl) {

        message.getAttachment().setContent("一起来决斗题目吧！");
        message.getAttachment().setAddress(otherUrl);
        message.setContent("决斗");
        MessageProtocol mp = new MessageProtocol("message");
        mp.put("message", message);
        MsgConnection.getInstance(getActivity()).send(mp);
        message.getAttachment().setAddress(selfUrl);
        BusinessService.getInstance(getActivity()).updateMessage(message);
    }
}
