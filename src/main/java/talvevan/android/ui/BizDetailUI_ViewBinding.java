/*
 * Binds the views of a BizDetailUI target: the constructor looks up each view by resource id
 * through a Finder and stores it in the matching target field, and unbind later sets those same
 * fields back to null. The constructor must run before unbind, and unbind drops its own reference
 * to the target, so calling unbind a second time throws.
 */
package talvevan.android.ui;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ydx.android.R;

/**
 * T is generic so the same binding also serves subclasses of BizDetailUI; the target is held from
 * construction until unbind.
 */
public class BizDetailUI_ViewBinding<T extends BizDetailUI> implements Unbinder {
    protected T target;

    public BizDetailUI_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is missing or the view has another type; the
        // quoted text names the field in that error. Field names need not follow the ids, as
        // layoutComment comes from layout10.
        target.ivPortrait = finder.findRequiredViewAsType(source,R.id.iv_protrait, "field 'ivPortrait'", ImageView.class);
        target.tvName = finder.findRequiredViewAsType(source,R.id.tx_name, "field 'tvName'", TextView.class);
        target.tvDesc = finder.findRequiredViewAsType(source,R.id.tv_desc, "field 'tvDesc'", TextView.class);
        target.tvPhone = finder.findRequiredViewAsType(source, R.id.tv_serv_phone, "field 'tvPhone'", TextView.class);
        target.tvAddress = finder.findRequiredViewAsType(source, R.id.tv_serv_address, "field 'tvAddress'", TextView.class);
        target.tv_serv_url = finder.findRequiredViewAsType(source, R.id.tv_serv_url, "field 'tv_serv_url'", TextView.class);
        target.tvKeyword = finder.findRequiredViewAsType(source, R.id.tvKeyword, "field 'tvKeyword'", TextView.class);
        target.tx_navi_here = finder.findRequiredViewAsType(source, R.id.tx_navi_here, "field 'tx_navi_here'", TextView.class);
        target.ll_star_top = finder.findRequiredViewAsType(source, R.id.ll_star_top, "field 'll_star_top'", LinearLayout.class);
        target.tv_star_submit = finder.findRequiredViewAsType(source, R.id.tv_star_submit, "field 'tv_star_submit'", TextView.class);
        target.et_comment = finder.findRequiredViewAsType(source, R.id.et_comment, "field 'et_comment'", EditText.class);
        target.layoutComment = finder.findRequiredViewAsType(source, R.id.layout10, "field 'layoutComment'", LinearLayout.class);
        target.scrollview = finder.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", ScrollView.class);
        target.rl_comment = finder.findRequiredViewAsType(source, R.id.rl_comment, "field 'rl_comment'", RelativeLayout.class);


    }

    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so a repeated call fails at once instead of
        // passing unnoticed.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling every bound field releases the views while the target object itself may live on.
        target.ivPortrait = null;
        target.tvName = null;
        target.tvDesc = null;
        target.tvPhone = null;
        target.tvAddress = null;
        target.tv_serv_url = null;
        target.tvKeyword = null;
        target.tx_navi_here = null;
        target.ll_star_top = null;
        target.tv_star_submit = null;
        target.et_comment = null;
        target.layoutComment = null;
        target.scrollview = null;
        target.rl_comment = null;

        // Clearing the reference here is what makes the check above fire on any later call.
        this.target = null;
    }
}
