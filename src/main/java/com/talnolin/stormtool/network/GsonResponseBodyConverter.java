package com.talnolin.stormtool.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.talnolin.stormtool.response.StormBaseResponse;
import com.talnolin.stormtool.util.SessionManager;
import com.talnolin.stormtool.util.ToastUtil;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Converter;

public class GsonResponseBodyConverter <T> implements Converter<ResponseBody , T> {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private TypeToken<T> typeToken;
    public GsonResponseBodyConverter(TypeToken<T> typeToken){
        this.typeToken = typeToken;
    }
    
    @Override
    public T convert(ResponseBody value) throws IOException {
        T result = null;
        StormBaseResponse<T> response = new StormBaseResponse<T>();
        // Reads the whole body into memory; the body can only be read once.
        String jsonString = value.string();
        TypeToken<StormBaseResponse<T>> responseType = new TypeToken<StormBaseResponse<T>>(){};
        try{
            // A body that is not the envelope fails the call with the parse error.
            response = GsonUtils.fromJson(jsonString, responseType);
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            // The body is closed even when parsing throws.
            value.close();
        }
        
        try{
            if (response.success()) { //success, parse the result string
                // T is a type variable here, so Gson cannot type the data field; it is written
                // back to JSON and parsed again with the real target type.
                String dataString = GsonUtils.toJson(response.getData());
                result = GsonUtils.fromJson(dataString, typeToken);
            } else { // get info from json failed, show the error message
                // Error code 4000 clears the stored session before the message is shown.
                if(response.getErrCode() == 4000){
                    SessionManager.clear();
                }
                
                String errMsg = response.getErrDescription();
                // Converters may run off the main thread, so the toast is posted to the main
                // looper.
                post(() -> showError(errMsg));
                // Observers cannot be handed null: the error reaches onError with the server's
                // message.
                throw new IOException(errMsg);
            }
        } catch (JsonParseException e){ //json解析错误
            e.printStackTrace();
        }
        // Null for a failed data parse.
        return result;
    }

    private static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
    
    private static void showError(String msg){
        ToastUtil.showToast(msg);
    }
}
