/*
 * Turns a list of DownloadInfo entries into list rows, each showing a name, a size in megabytes,
 * an optional check icon and a divider that is hidden on the last row. Rows are inflated once and
 * then reused through a ViewHolder stored in the view's tag. Tapping a row flips that entry's
 * isSelect flag only while its isShowSelect is on, then redraws the whole list. The list passed to
 * setDownloadInfos is held by reference, so later changes to it show after the next refresh.
 */
package unnamed;

import com.qk.right.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.right.base.MyActivity;
import com.qk.right.download.DownloadInfo;

import java.util.List;

public class DownloadListAdapter extends BaseListAdapter{
    public List<DownloadInfo> downloadInfos;

    public DownloadListAdapter(MyActivity activity) {
        this.activity = activity;
    }

    /**
     * Stores the caller's list itself rather than a copy; call notifyDataSetChanged afterwards for
     * the rows to update.
     */
    public void setDownloadInfos(List<DownloadInfo> downloadInfos) {
        this.downloadInfos = downloadInfos;
    }

    @Override
    public int getCount() {
        // With no list set, the count is zero, so no rows are requested.
        return downloadInfos!=null?downloadInfos.size():0;
    }

    @Override
    public Object getItem(int i) {
        return downloadInfos!=null?downloadInfos.get(i):null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no recycled row is available, so a new one is inflated and its child
        // views are looked up once; a reused row gets them from its tag.
        if (view==null){
            view=LayoutInflater.from(activity).inflate(R.layout.item_download,viewGroup,false);
            holder=new ViewHolder();
            holder.checkIcon=view.findViewById(R.id.check_icon);
            holder.nameView=view.findViewById(R.id.downloading);
            holder.sizeView=view.findViewById(R.id.size_view);
            holder.divider=view.findViewById(R.id.divider);
            view.setTag(holder);
        }else{
            holder= (ViewHolder) view.getTag();
        }
        final DownloadInfo downloadInfo=downloadInfos.get(i);
        if (downloadInfo.isShowSelect){
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.checkIcon.setImageResource(downloadInfo.isSelect?R.mipmap.bg_select_pre:R.mipmap.bg_select);
        }else{
            holder.checkIcon.setVisibility(View.GONE);
        }
        holder.nameView.setText(downloadInfo.name);
        // size in MB
        holder.sizeView.setText(String.format("%.1f", downloadInfo.total/1024.0/1024.0)+"M");
        // The divider is hidden only on the row at position getCount()-1.
        holder.divider.setVisibility(i==getCount()-1?View.GONE:View.VISIBLE);
        // A new listener is set on every bind because it captures this position's DownloadInfo,
        // and a recycled view must not keep toggling the entry it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (downloadInfo.isShowSelect){
                    downloadInfo.isSelect=!downloadInfo.isSelect;
                    // Redraws every row so the check icon picks up the new isSelect value.
                    DownloadListAdapter.this.notifyDataSetChanged();
                }
            }
        });
        return view;
    }

    public static class ViewHolder{
        public ImageView checkIcon;
        public TextView nameView;
        public TextView sizeView;
        public View divider;
    }
}
