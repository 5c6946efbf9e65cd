/*
 * Binds a list of ParticipantsRateInfo to RecyclerView rows. Each row shows a department name, an
 * arc set to its join rate and that rate as a whole percent. The type given to the constructor
 * fixes the layout for every row: 0 uses statistis_item, and any other value uses statistis_item1.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.model.ParticipantsRateInfo;

import com.triggertrap.seekarc.SeekArc;

import java.util.List;

public class StatisticsAdapter extends RecyclerView.Adapter<StatisticsAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, so changes to it show up only after the adapter is
     * notified.
     */
    private List<ParticipantsRateInfo> datas;
    private Context mContext;
    private int type;


    public StatisticsAdapter(List<ParticipantsRateInfo> datas , Context mContext , int type){
        this.datas = datas;
        this.mContext = mContext;
        this.type = type;
    }

    @Override
    public StatisticsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View view;
        if(type == 0){

            view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.statistis_item , parent , false);
        }else{
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.statistis_item1 , parent , false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StatisticsAdapter.ViewHolder holder, int position) {
        ParticipantsRateInfo item = datas.get(position);
        holder.dep_name.setText(item.department);
        // joinPecent is a fraction that is scaled and truncated, so 0.456 becomes 45 on the arc
        // and "45%" in the text.
        holder.seekArc.setProgress((int) (item.joinPecent*100));
        holder.progress_text.setText((int) (item.joinPecent*100)+"%");
    }

    /**
     * Pads a value to three digits: 7 gives "007" and 45 gives "045". Any value outside 0 to 99,
     * including negatives, gives "100".
     */
    private String appendProgressByZero(int progress){
        StringBuilder sb = new StringBuilder();
        if(progress >=0 && progress < 10){
            sb.append("00").append(""+progress);
        }else if(progress >= 10 && progress < 100){
            sb.append("0").append(""+progress);
        }else{
            sb.append("100");
        }
        return sb.toString();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

     public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ratio;
        public TextView dep_name;
        public SeekArc seekArc;
        public TextView progress_text;


        /**
         * Looks up the name, percent text and arc in whichever of the two row layouts was
         * inflated.
         */
        public ViewHolder(View view) {
            super(view);

            dep_name = (TextView) view.findViewById(R.id.dep_name);
            progress_text = (TextView) view.findViewById(R.id.progress_text);
            seekArc = (SeekArc) view.findViewById(R.id.seekArc);
        }
    }
}
