/*
 * Lets the user choose up to six images from the gallery or the camera, enter a title and
 * description, and hand the upload to a bound background service. The images live in localImages,
 * whose last entry is an add placeholder (isAddButton set, no path) until six images are chosen;
 * the grid adapter, the chooser dialog, onActivityResult, showPic and delete all read or rewrite
 * that list. Upload first posts the title and description to the server to get a picture id, then
 * passes the image paths and that id to UploadService and closes the screen. The list, the texts
 * and the pending camera path survive recreation through the saved instance state.
 */
package com.caldanor.dangzheng.media;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.activity.ActionBarActivity;
import com.caldanor.dangzheng.base.Constants;
import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.login.LoginActivity;
import com.caldanor.dangzheng.service.IUploadFile;
import com.caldanor.dangzheng.service.UploadService;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.util.ImageUtil;
import org.caldanor.android.util.LogUtil;

/**
 * 用于添加图片的view
 */
public class AddPictureActivity extends ActionBarActivity {

    private Button loginButton;

    private Button uploadButton;

    /**
     * 要显示的图片的文件路径
     */
    private ArrayList<LocalImage> localImages;
    private EditText titleEditText;
    private EditText descriptionText;

    private ImageListAdapter imageListAdapter;

    // 已选择图片文件夹
    private final String PICTURE_TEMP_FOLDER = "PictureTemp/";

    /**
     * Builds the body of the first upload request and parses the server's answer to read the
     * picture id.
     */
    private PictureXml xml;
    private File imageFile;
    /**
     * Where the camera is told to write the next photo; set just before the camera starts and
     * cleared once its result is handled, so a non-null value means a shot is pending.
     */
    private String imageFilePath;
    /**
     * Title and description read from saved state in onCreate and copied into the text fields by
     * initView.
     */
    private String title;

    private String description;
    private final String TAG = "AddPictureActivity";

    private GridView gridView;

    private View loginView;
    /**
     * Shown while the id request is in flight and dismissed when the server answers.
     */
    private ProgressDialog progress = null;

    // 上传服务
    private IUploadFile uploadBinder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        setTitle("");
        setContentView(R.layout.activity_add_picture);
        getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        imageListAdapter = new ImageListAdapter();

        if (savedInstanceState != null) {
            // Restores the slots as onSaveInstanceState stored them, including the trailing
            // placeholder if there was one.
            localImages = (ArrayList<LocalImage>) savedInstanceState
                    .getSerializable("localImages");

            title = savedInstanceState.getString("title");
            description = savedInstanceState.getString("description");
            imageFilePath = savedInstanceState.getString("imageFilePath");

            // The photo path saved before the camera was launched goes into the last slot, so a
            // photo taken while the activity was being recreated is kept. The path is saved only
            // while the camera's result is pending, and used only when the photo was written.
            if (!TextUtils.isEmpty(imageFilePath) && new File(imageFilePath).exists()) {
                localImages.get(localImages.size() - 1).path = imageFilePath;
                localImages.get(localImages.size() - 1).isAddButton = false;
            }

        } else {
            // A new screen starts with only the placeholder slot, so the grid shows one add icon.
            localImages = new ArrayList<LocalImage>();
            LocalImage li = new LocalImage();
            li.isAddButton = true;
            localImages.add(li);
        }

        xml = new PictureXml();

        Intent intent = new Intent(this, UploadService.class);

        // BIND_AUTO_CREATE starts the service if needed; uploadBinder stays null until
        // conn.onServiceConnected runs, and onDestroy releases this binding.
        bindService(intent, conn, Service.BIND_AUTO_CREATE);

        // Must run after the saved title and description are read above, because initView copies
        // them into the fields.
        initView();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.d(TAG, "onRestoreInstanceState");
    }

    private void initView() {

        gridView = (GridView) findViewById(R.id.picture_gv);
        gridView.setAdapter(imageListAdapter);
        setGridViewItemClickListener();

        uploadButton = (Button) findViewById(R.id.picture_upload_btn);
        setUploadButtonClickListener();

        titleEditText = (EditText) findViewById(R.id.picture_title_text);
        titleEditText.setText(title);

        descriptionText = (EditText) findViewById(R.id.picture_description_text);
        descriptionText.setText(description);

        progress = new ProgressDialog(this, 0);
        // Back cannot dismiss the dialog, so it stays until the server's answer arrives.
        progress.setCancelable(false);

        // 登陆
        loginView = findViewById(R.id.picture_login_ll);

        loginButton = (Button) findViewById(R.id.picture_login_btn);

        loginButton
                .setBackgroundResource(Resource.getInstance().getLoginResource().getLoginBtBg());
        // The screen is not closed when login opens; onResume hides the login bar once the user
        // has an account after returning.
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddPictureActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "vm maxMemory" + Runtime.getRuntime().maxMemory());
        LogUtil.d(TAG, "vm freeMemory" + Runtime.getRuntime().freeMemory());

        User u = UserManager.getInstance().getUser();
        // Checked on every resume, so coming back from LoginActivity with an account hides the
        // bar; without one the bar stays and only the soft keyboard is hidden.
        if (u == null || TextUtils.isEmpty(u.getAccount())) {
            // 未登陆
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(loginView.getWindowToken(), 0);
        } else {
            loginView.setVisibility(View.GONE);
        }
    }

    /**
     * 上传
     */
    private void setUploadButtonClickListener() {

        uploadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                uploadData();
            }
        });
    }

    /**
     * 到服务器上申请一个uuid
     */
    private void uploadData() {

        // One slot with no path means only the placeholder is left, so no image was chosen:
        // [placeholder] stops here, [image, placeholder] goes on.
        if (localImages.size() == 1 && TextUtils.isEmpty(localImages.get(0).path)) {
            // 至少有一条图片
            Toast.makeText(AddPictureActivity.this, "请添加图片", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(titleEditText.getText())
                || TextUtils.isEmpty(descriptionText.getText())) {
            Toast.makeText(AddPictureActivity.this, "填写标题和描述", Toast.LENGTH_SHORT).show();
            return;
        }

        progress.setMessage("正在准备上传");
        progress.show();

        // Keeps only slots that have a path, which drops the trailing placeholder; e.g. [a.jpg,
        // b.jpg, placeholder] gives [a.jpg, b.jpg].
        ArrayList<String> tempList = new ArrayList<String>();
        for (LocalImage li : localImages) {
            if (!TextUtils.isEmpty(li.path))
                tempList.add(li.path);
        }
        HttpClient hc = new HttpClient();
        // This first request carries only the title and description; the image files go later
        // through the service under the id it returns.
        String data = xml.generateUpLoadPictureRequest(titleEditText.getText().toString(),
                descriptionText.getText().toString());
        String httpUrl = ServerAddress.getInstance().bind(
                Constants.HttpUrl.UP_PAI_KE_URL);
        LogUtil.d(TAG, data);
        // The rest of the upload runs in this callback once the server answers; tempList is read
        // only here.
        hc.sendRequest(httpUrl, data, new HttpClientCallback() {

            @Override
            public void onResponse(String result, String url) {
                super.onResponse(result, url);

                progress.dismiss();
                LogUtil.d(TAG, result);

                String pictureId;
                try {
                    // A ServerResponseException while parsing counts as a failure and keeps the
                    // screen open with its inputs.
                    pictureId = xml.convertPictureResponse(result);
                } catch (ServerResponseException e) {
                    Toast.makeText(AddPictureActivity.this, "上传失败请重试", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Without an identifier no upload can start, so the screen stays for a retry.
                if (TextUtils.isEmpty(pictureId)) {
                    Toast.makeText(AddPictureActivity.this, "上传失败请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    if (!TextUtils.isEmpty(pictureId)) {
                        // Assumes the upload service is connected by now.
                        uploadBinder.startUploadFile(tempList,
                                pictureId,
                                ServerAddress.getInstance().bind(
                                        Constants.HttpUrl.UPLOAD_PAI_KE_URL));
                    }
                } catch (RemoteException e) {
                    Toast.makeText(AddPictureActivity.this, "上传失败请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(AddPictureActivity.this, "已将上传任务转为后台运行", Toast.LENGTH_SHORT)
                        .show();
                // The screen is closed only after the hand-off to the service succeeded, so every
                // failure above leaves the inputs in place for a retry.
                AddPictureActivity.this.finish();
            }
        });
    }

    /**
     * 设置图片点击按钮的点击监听器
     */
    private void setGridViewItemClickListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                AlertDialog.Builder builder = new AlertDialog.Builder(AddPictureActivity.this);
                builder.setTitle("请选择图片来源");

                LogUtil.d(TAG, "position:" + position);
                // The placeholder slot offers the gallery and the camera; an image slot adds a
                // third entry, so which == 2 occurs only for image slots.
                boolean isAddPic = localImages.get(position).isAddButton;
                LogUtil.d(TAG, "isAddPic:" + isAddPic);
                CharSequence[] items;
                if (isAddPic) {
                    items = new CharSequence[] {
                            "本地图片", "拍照"
                    };
                } else {
                    items = new CharSequence[] {
                            "本地图片", "拍照", "删除"
                    };
                }

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Either source fills the last slot in onActivityResult, not the tapped
                        // one: below six images the last slot is the placeholder, so the new image
                        // is added instead of replacing the tapped image.
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/*");
                            // Request code 0 is the gallery and 1 the camera; onActivityResult
                            // tells the two results apart by these codes.
                            startActivityForResult(intent, 0);
                        } else if (which == 1) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            String SDcardPath = DeviceParamters.getInstance().getDataFolder();
                            File filem = new File(SDcardPath + PICTURE_TEMP_FOLDER);

                            if (!filem.exists()) {
                                // mkdir creates only the last folder, so the data folder itself
                                // must already exist.
                                filem.mkdir();
                            }
                            // The name comes from getPhotoFileName, so it depends on the current
                            // time to the second.
                            imageFilePath = SDcardPath + PICTURE_TEMP_FOLDER + getPhotoFileName();
                            imageFile = new File(imageFilePath); // 使用该参数保存照片原始文件。
                            // 如果指定该参数，则onActiityResult方法中接收到的Intent对象为null

                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile)); // 指定照片保存路径
                            // imageFilePath now holds the target file, and onSaveInstanceState
                            // keeps it in case the activity is recreated while the camera is open.
                            startActivityForResult(intent, 1);
                        } else if (which == 2) {
                            delete(position);
                        }
                    }
                });
                builder.create().show();
            }
        });
    }

    // 图片方格的适配器
    private class ImageListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return localImages.size();
        }

        @Override
        public Object getItem(int position) {
            return localImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(AddPictureActivity.this).inflate(
                        R.layout.image_grid_view_item, null);

            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.pic_item_iv);
            // Only a last slot without a path shows the add icon; every other slot is decoded from
            // its file.
            if (position == localImages.size() - 1
                    && TextUtils.isEmpty(localImages.get(position).path)) {
                // 最后一个,并且没有图片
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_add);
                iv.setImageBitmap(bitmap);
            } else {

                // 显示
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass reads only the dimensions, so the sample size can be chosen before
                // the pixels are loaded.
                options.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(localImages.get(position).path, options);

                options.inJustDecodeBounds = false;

                // Example: a 1280-pixel-tall image gives inSampleSize 4; an image under 320 pixels
                // tall gives 0, raised to 1 so it is decoded at full size.
                int scale = options.outHeight / 320;
                if (scale <= 0) {
                    scale = 1;
                }
                options.inSampleSize = scale;

                bitmap = BitmapFactory.decodeFile(localImages.get(position).path, options);

                // 对bitmap进行处理

                bitmap = ImageUtil.PicZoom(bitmap,
                        (int) getResources().getDimension(R.dimen.picture_default_width),
                        (int) getResources().getDimension(R.dimen.picture_default_width));

                bitmap = ImageUtil.toRoundCorner(bitmap, 10);

                iv.setImageBitmap(bitmap);
            }

            return convertView;
        }
    }

    /**
     * Removes the slot and appends a placeholder only when none remains, which happens when the
     * list held six images; e.g. deleting slot 0 of [a, b, placeholder] leaves [b, placeholder],
     * and deleting any slot of six images leaves five images plus a placeholder.
     */
    private void delete(int index) {
        localImages.remove(index);
        boolean find = false;
        for (LocalImage l : localImages) {
            if (l.isAddButton) {
                find = true;
                LogUtil.d(TAG, "找到了");
                break;
            }
        }

        if (!find) {
            LocalImage lia = new LocalImage();
            lia.isAddButton = true;
            localImages.add(lia);
        }
        imageListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "onActivityResult");

        // Request 0 is the gallery pick; a null Intent, as when the pick is cancelled, changes
        // nothing.
        if (requestCode == 0) {
            if (data != null) {
                Uri uri = data.getData();// 得到uri，后面就是将uri转化成file的过程。
                LogUtil.d(TAG, uri.getEncodedPath());

                String[] imgs = {
                    MediaStore.Images.Media.DATA
                }; // 将图片URI转换成存储路径

                String path;
                try {
                    // Maps the content URI to a file path through the media store's DATA column;
                    // any exception in that lookup falls back to the URI's own encoded path.
                    Cursor cursor = managedQuery(uri, imgs, null, null, null);
                    int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    path = cursor.getString(index);
                } catch (Exception e) {
                    // 如果调用系统图库的时候报错则直接从结果中取path
                    path = uri.getEncodedPath();
                }

                LogUtil.d(TAG, path);

                // The picked image goes into the last slot, which is the placeholder below six
                // images; with six images already chosen, the last image is replaced.
                localImages.get(localImages.size() - 1).path = path;
                localImages.get(localImages.size() - 1).isAddButton = false;
                showPic();
            }
        } else if (requestCode == 1) {
            // The camera wrote to imageFilePath, so its result is judged by whether that file
            // decodes; when no bitmap can be decoded, as after a cancelled shot, the slots stay as
            // they are.
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = null;
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(imageFilePath, options); // 此时返回bm为空
            options.inJustDecodeBounds = false;
            // Same sampling as the grid, here used to check that the photo decodes before the slot
            // is filled.
            int scale = options.outHeight / 320;
            if (scale <= 0) {
                scale = 1;
            }
            options.inSampleSize = scale;
            bitmap = BitmapFactory.decodeFile(imageFilePath, options);
            if (bitmap != null) {
                localImages.get(localImages.size() - 1).isAddButton = false;
                localImages.get(localImages.size() - 1).path = imageFilePath;
                showPic();
            }
            // Taken or cancelled, the shot is no longer pending.
            imageFilePath = null;
        }
    }

    private void showPic() {
        // Adds a placeholder after a filled slot while fewer than six slots exist, so the grid
        // holds at most six: five images plus the placeholder, or six images and no placeholder.
        if (localImages.size() < 6) {
            // 最多只显示6个
            LocalImage li = new LocalImage();
            li.isAddButton = true;
            localImages.add(li);
        }

        imageListAdapter.notifyDataSetChanged();
    }

    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted IMG is a literal prefix and the rest is the time to the second, followed
        // below by a .jpg extension.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The action bar's home arrow, enabled in onCreate, closes the screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Stores the keys onCreate reads back; imageFilePath is non-null here only while a
            // camera shot is pending.
            outState.putSerializable("localImages", localImages);

            outState.putString("title", titleEditText.getText().toString());
            outState.putString("description", descriptionText.getText().toString());
            outState.putString("imageFilePath", imageFilePath);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "onDestroy");

        // Matches the bindService call in onCreate.
        unbindService(conn);
        super.onDestroy();
    }

    /**
     * Sets uploadBinder from the service's binder on connect and clears it on disconnect;
     * uploadData reads it only once the server has sent the picture id.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            uploadBinder = IUploadFile.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            uploadBinder = null;
        }
    };

}
