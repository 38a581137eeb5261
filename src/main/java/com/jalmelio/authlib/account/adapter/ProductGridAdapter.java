/*
 * Feeds a grid with one cell per product, showing its name and logo. Cell views are reused through
 * a ViewHolder stored in each view's tag. setProducts replaces the list and triggers a refresh. A
 * null or empty list yields zero cells.
 */
package com.jalmelio.authlib.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmelio.account.pojo.ProductPojo;
import com.jalmelio.authlib.R;
import com.jalmelio.sdk.imageloader.RecyclingImageView;

import java.util.List;

/**
 * 产品列表适配器
 */
public class ProductGridAdapter extends BaseAdapter {

    private List<ProductPojo> products;
    private LayoutInflater inflater;
    private Context context;

    public ProductGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setProducts(List<ProductPojo> products) {
        // The list is kept by reference, so later changes to it appear only after another
        // notifyDataSetChanged.
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null and empty both count as 0, so getView, which indexes the list directly, is not
        // asked for any cell.
        if (products != null && products.size() > 0) {
            return products.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // The position must lie within the list. The null return covers only an absent or empty
        // list.
        if (products != null && products.size() > 0) {
            return products.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New cells inflate the layout and store a holder in the tag. Recycled cells reuse that
        // holder instead of searching the view tree again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mx_account_grid_product_list, parent, false);
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.logoView = convertView.findViewById(R.id.iv_logo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry blanks the name text and the logo.
        if (products.get(position) == null) {
            holder.nameView.setText("");
            holder.logoView.setImageUrl(null);
        } else {
            holder.nameView.setText(products.get(position).name);
            holder.logoView.setImageUrl(products.get(position).logoUrl);
        }
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        RecyclingImageView logoView;
    }
}
