package match;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import v4.AppResources;

/**
 * title, status and message come through the constructor, which also keeps them in the arguments
 * so that the sheet the framework re-creates through the empty constructor shows them again.
 */
@SuppressLint("ValidFragment")
public class RoomDetailsBottomSheet extends BottomSheetDialogFragment {
    public Button actionButton;

    public ImageView closeButton;

    public LinearLayout contentLayout;

    public TextView messageText;
    public String message;

    public Button secondaryButton;
    public String status;

    public TextView statusText;

    public TextView titleText;
    public String title;

    public RoomDetailsBottomSheet() {
    }

    public RoomDetailsBottomSheet(String title, String status, String message) {
        this.status = status;
        this.title = title;
        this.message = message;
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("status", status);
        arguments.putString("message", message);
        setArguments(arguments);
    }

    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.title = getArguments().getString("title");
            this.status = getArguments().getString("status");
            this.message = getArguments().getString("message");
        }
        // The theme must be set in onCreate, before the dialog is built.
        setStyle(STYLE_NORMAL, AppResources.Style.RoomDetailsBottomSheetTheme);
    }

    @Override // androidx.fragment.app.Fragment
    @SuppressLint("MissingInflatedId")
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        View view = layoutInflater.inflate(AppResources.Layout.bottom_sheet_room_details, viewGroup, false);
        this.statusText = view.findViewById(AppResources.Id.tv_sheet_status);
        this.messageText = view.findViewById(AppResources.Id.tv_sheet_message);
        this.contentLayout = view.findViewById(AppResources.Id.ll_sheet_content);
        this.closeButton = view.findViewById(AppResources.Id.iv_sheet_close);
        this.titleText = view.findViewById(AppResources.Id.tv_sheet_title);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                RoomDetailsBottomSheet.this.dismiss();
            }
        });
        // The texts come from the constructor values or the arguments, and a null one shows as
        // empty text.
        this.statusText.setText(this.status);
        this.titleText.setText(this.title);
        this.messageText.setText(this.message);
        return view;
    }
}
