/*
 * Adds multi-select deletion to the list base. onDelete toggles a "position&id" key in delPos and
 * the row's checkbox image, then posts a CollectDeleteEvent. deleteCollect asks for confirmation,
 * then calls deleteForModel for each key. Responses whose URL contains "&deleteItem" are counted,
 * and once they match the number of keys the selection is reset and the list reloads.
 */
package cn.melvabex.app.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.melvabex.R;
import cn.melvabex.app.adapter.InfolistAdapter;
import cn.melvabex.app.adapter.OnDeleteListioner;
import cn.melvabex.app.event.CollectDeleteEvent;
import cn.melvabex.app.model.BaseListsModel;
import cn.melvabex.app.model.InfoListsModel;

import com.BeeFramework.view.MyCustomDialog;
import com.external.androidquery.callback.AjaxStatus;

import de.greenrobot.event.EventBus;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class BaseModifyFragment extends BaseListFragment implements OnDeleteListioner {
    /**
     * Set in getModel and read by getAdapter, which relies on the base onCreate calling getModel
     * first.
     */
    public InfoListsModel listModel;
	/**
	 * Keys sort in reverse string order, not by number: "2&a" comes before "10&b" because '2' is
	 * greater than '1'.
	 */
	public Set<String> delPos = new TreeSet<String>(new Comparator<String>() {
		@Override
		public int compare(String lhs, String rhs) {
			return rhs.compareTo(lhs);
		}
	});
	/**
	 * Checkbox views currently shown as checked; they are reset to unchecked after a delete batch.
	 */
	public Set<ImageView> imageSet = new HashSet<ImageView>();
	public int currDelPos = 0;

	@Override
	public BaseAdapter getAdapter() {
		return new InfolistAdapter(getActivity(), listModel.mResultList.getResult());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public BaseListsModel getModel() {
		listModel = new InfoListsModel(getActivity());
		return listModel;
	}
	
	public void deleteForModel(String tid,int delPos){}

	@Override
	public void onOnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if(url.contains("&deleteItem")) {
			currDelPos ++;
			// Responses are only counted, not matched to keys: with three keys, the third delete
			// response resets everything.
			if(currDelPos >= delPos.size()) {
				currDelPos = 0;
				delPos.clear();
				// Posted after the clear, so subscribers see an empty selection.
				EventBus.getDefault().post(new CollectDeleteEvent(this));
				for(ImageView iv :imageSet) {
					if(iv != null) {
						iv.setImageResource(R.drawable.check_box_normal);
					}
				}
				Toast.makeText(getActivity(), "删除成功！", Toast.LENGTH_SHORT).show();
				onPullDown();
			}
		}
	}
	
	/**
	 * Gives EventBus a subscriber method for this class; subclasses override it to react to
	 * selection changes.
	 */
	public void onEventMainThread(CollectDeleteEvent event){
		
	}
	
	public void deleteCollect() {
		String message = "您确定要删除信息吗";
		final MyCustomDialog confirmDialog = new MyCustomDialog(getActivity());
		confirmDialog.initDialog(message, "", "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				for(String p : delPos) {
					try {
						String[] parts = p.split("&");
						// A key such as "5&abc" gives position 5 and id "abc"; a key that fails to
						// parse is skipped.
						int pos = Integer.valueOf(parts[0]);
						String i_id = parts[1];
						deleteForModel(i_id, pos);
					} catch (Exception e) {
					}
				}
			}
		}, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	
	}


	@Override
	public void onDelete(LinearLayout lay, ImageView iv,int postion,String i_id) {
		String key = postion + "&" + i_id;
		if (delPos.contains(key)) { //再次点击则取消选中
			iv.setImageResource(R.drawable.check_box_normal);
			delPos.remove(key);
			imageSet.remove(iv);
		} else {
			iv.setImageResource(R.drawable.check_box_press);
			delPos.add(key);
			imageSet.add(iv);
		}
		// Posted on both select and deselect.
		EventBus.getDefault().post(new CollectDeleteEvent(this));
	
	}

}
