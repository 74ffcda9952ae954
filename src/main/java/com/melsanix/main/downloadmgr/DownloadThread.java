/*
 * Runs one HTTP worker of a segmented download, chosen by the DownloadType in its
 * DownloadThreadParam: either a HEAD request that reports the resource's total length and final
 * URL, or a ranged GET that writes bytes StartPosition through EndPosition into an existing file
 * at the same offset. Outcomes go back through the ThreadDownloadCallback as onResourceLeng,
 * onProgress per chunk, onSuccess, or onFail with a DownloadTask code and this thread's id. During
 * a ranged transfer the callback is polled for a throttle delay, and afterwards for a pause (1) or
 * cancel (2) flag.
 */
package com.melsanix.main.downloadmgr;

import com.melsanix.main.interfaces.ThreadDownloadCallback;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.pojo.DownloadThreadParam;
import com.melsanix.main.util.HoLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadThread extends Thread {
	/**
	 * StartPosition and EndPosition form an inclusive byte range, so 0-1023 covers 1024 bytes.
	 */
	private final long StartPosition;
	private final long EndPosition;
	private final ThreadDownloadCallback callback;
	private final int id;
	/**
	 * startCount is only handed back unchanged through onProgress.
	 */
	private final int startCount;
	private final String FilePath;
	/**
	 * Url is not final because the length request appends a suffix to it in run().
	 */
	private String Url;
	private File file = null;
	private DownloadThreadParam.DownloadType Type; // 请求类型 - 下载资源长度 、 分段下载 
	
	public DownloadThread(DownloadThreadParam param){
		this.FilePath=param.getFilePath();
		this.Url=param.getUrl();
		this.StartPosition=param.getStartPosition();
		this.EndPosition=param.getEndPosition();
		this.callback=param.getCallback();
		this.id=param.getThreadId();
		this.startCount=param.getStartCount();
		this.Type=param.getDownloadType();
	}
	
	@Override
	public void run() {
		super.run();
		
		switch(Type){
		case GETLENGTH: // 资源长度
			// The length request goes to Url with MarketURL.PHONE_INFO appended, and the field
			// itself is changed.
			Url = Url+ MarketURL.PHONE_INFO;
			getResourceLength();
			break;
		case PARTDATA:// 分段下载
			getResourcePartData();
			break;
		// Any other type ends the thread without calling the callback.
		default :
			break;
		}
	}
	
	// 分段下载的具体实现 ， 将 StartPosition 到 EndPosition 的数据写入文件的对应位置
	private void getResourcePartData() {
		
		// The range must have StartPosition >= 0 and EndPosition > 0; with no callback an invalid
		// request just returns silently.
		if(FilePath == null || FilePath.equals("") || !(StartPosition>=0) ||  !(EndPosition>0) || callback ==null|| 
				Url == null || Url.equals("") ){
			if(callback != null){
				callback.onFail(DownloadTask.DOWNLOAD_PARAM_VALIED, id);
			}
			return ;
		}
					
		file = new File(FilePath);
		// The target file must already exist, so the segment is written into a file prepared
		// beforehand.
		if(file != null && file.exists()){
			URL url;
			HttpURLConnection httpConn = null;
			InputStream in = null;  // 分段下载的数据流
			int DownloadLeng = 0;  // 分段下载的长度 (流)
			RandomAccessFile oSavedFile = null;   
	
			
			try {  
				url = new URL(Url);  
				httpConn = (HttpURLConnection) url.openConnection();
				// 连接超时
				httpConn.setConnectTimeout(20000);
				//读取超时
				httpConn.setReadTimeout(60000);
				httpConn.setDoInput(true);
				httpConn.setRequestProperty("User-Agent", "NetFox");
				// 断点续传下载请求
				httpConn.setRequestProperty("RANGE", "bytes=" + StartPosition + "-" + EndPosition);
				HoLog.i("progess - " + id, "bytes=" + StartPosition + "-" + EndPosition); 
				
				httpConn.connect();  
				int tempLeng = 0;// 每次单次读取的长度
				int loopTime = 300 ;// 每次暂停的时间 (毫秒)
				// 206 is accepted for any segment, but a plain 200 only when the segment starts at
				// 0, because a full body then begins at the same offset the segment is written to.
				if ((httpConn.getResponseCode() == 206)|| (httpConn.getResponseCode() == 200 && StartPosition == 0)){  
					in = httpConn.getInputStream();  
					byte[] buffer = new byte[32768];
					long mark = 0 ;// 上次暂停后下载的数据
					oSavedFile = new RandomAccessFile(new File(FilePath), "rw");
					// Seeking to StartPosition lets separate threads write their own segments into
					// one shared file.
					oSavedFile.seek(StartPosition); 							

					// 单个分段下载线程的下载过程
					while ( !Thread.interrupted() && DownloadLeng < (EndPosition-StartPosition+1) && (tempLeng = in.read(buffer, 0, (int) Math.min(buffer.length, EndPosition-StartPosition+1-DownloadLeng))) != -1) {
						oSavedFile.write(buffer, 0, tempLeng);
						callback.onProgress(tempLeng, FilePath, id,startCount);
						DownloadLeng += tempLeng;
						mark += tempLeng ;
						HoLog.d("DownloadThread - " + id,"\u6b63\u5728\u4e0b\u8f7d" );
						// The delay is re-read on each chunk so it can change mid-transfer; 0
						// falls back to 300 ms.
						loopTime = callback.getLoopTime();
						if (loopTime== 0) { // loopTime 为0时使用默认值
							loopTime = 300;
						}
						 //每下载0.5mb文件,等待 loopTime 毫秒
						if(mark > 512*1024){   
							mark = 0;
							try {
								Thread.sleep(loopTime);
							} catch (InterruptedException e) {
								e.printStackTrace();
								// Restoring the interrupt flag lets the loop condition see it and
								// stop.
								Thread.currentThread().interrupt();
							}
						}
					}  
				}else{  // 如果返回的状态码不正确 ， 则网络异常
					callback.onFail(DownloadTask.DOWNLOAD_NETWORK_ERROR,id);
					return ;
				}
				
			} catch (MalformedURLException e) {  
				callback.onFail(DownloadTask.DOWNLOAD_NETWORK_ERROR, id);
				e.printStackTrace();
				return ;
			} catch (IOException e) {  
				callback.onFail(DownloadTask.DOWNLOAD_NETWORK_ERROR, id);
				e.printStackTrace();
				return ;
			}  finally{   // 关闭打开的链接、流
			 if(httpConn != null){ // 资源占用，网络链接应该及时关闭
				 httpConn.disconnect();
			 }
			 if(in != null){  //  输入流关流 
				 try {
					in.close();
					HoLog.i("progess - " + id, "\u7b2c\u4e00\u6b21\u5173\u6d41");
				} catch (IOException e) {
					e.printStackTrace();
				}
			 }
			 if(oSavedFile != null){ // 输出流关流
				 try {
					oSavedFile.close();
					HoLog.i("progess - " + id, "\u7b2c\u4e8c\u6b21\u5173\u6d41");
				} catch (IOException e) {
					e.printStackTrace();
				}
			 }
			}
			
			
			// Pause and cancel flags take precedence over the byte count, so a stopped thread
			// reports them even if its segment was complete.
			if(callback.getCancelThread() == 1){ // 暂停下载
				callback.onFail(DownloadTask.THREAD_DOWNLOAD_PAUSE, id);
			}else if(callback.getCancelThread() ==2){  // 取消下载
				callback.onFail(DownloadTask.THREAD_DOWNLOAD_CANCEL, id);
			}else{
				// Success needs at least the whole inclusive range: for 0-1023, DownloadLeng must
				// be at least 1024. A shorter read is reported as a network error.
				if(DownloadLeng > 0 &&  DownloadLeng >= (EndPosition-StartPosition+1)){
					callback.onSuccess(FilePath,id);	
				}else{
					callback.onFail(DownloadTask.DOWNLOAD_NETWORK_ERROR, id);
				}
			}
			
		}else{
			callback.onFail(DownloadTask.DOWNLOAD_PARAM_VALIED, id);
		}
	}
	
	/**
	 *  获取资源整体的长度
	 */
	private void getResourceLength() {
		if(Url == null || Url.equals("") || callback ==null){
			if(callback != null){
				callback.onFail(DownloadTask.DOWNLOAD_PARAM_VALIED, id);
			}
			return ;
		}
		
		URL url;
		HttpURLConnection httpConn = null;
		try {
			url = new URL(Url);
			httpConn = (HttpURLConnection)url.openConnection();
			httpConn.setConnectTimeout(20000);
			// HEAD fetches only the headers, which is all the length request needs.
			httpConn.setRequestMethod("HEAD");
			   httpConn.connect();
			   // Pause and cancel are checked once, after connecting and before reading the
			   // headers.
			   if(callback.getCancelThread() == 1){ // 暂停下载
					callback.onFail(DownloadTask.THREAD_DOWNLOAD_PAUSE, id);
					return ;
				}else if(callback.getCancelThread() == 2){ //取消下载
					callback.onFail(DownloadTask.THREAD_DOWNLOAD_CANCEL, id);
					return ; 
				}
			   String leng = httpConn.getHeaderField("Content-Length");
			   int code = httpConn.getResponseCode();
			   // Success needs status 200 and a non-empty Content-Length.
			   if(leng == null || "".equals(leng) || !(code == 200)){  
				   callback.onFail(DownloadTask.DOWNLOAD_NETWORK_ERROR, id);
				   return ;
			   }
			
			   // After connecting, getURL gives the URL reached once any followed redirects are
			   // applied, which is what gets reported.
			   URL u = 	httpConn.getURL();
			   if(u == null || u.toString().equals("")){
				   callback.onFail(DownloadTask.DOWNLOAD_NETWORK_ERROR, id);
				   return ;
			   }
			
			   // A non-numeric length, or one above Integer.MAX_VALUE, throws
			   // NumberFormatException, which is reported as a network error.
			   int len = Integer.valueOf(leng);
				callback.onResourceLeng(len,u.toString());
			
	
		} catch (NumberFormatException e) { //  长度无效
			callback.onFail(DownloadTask.DOWNLOAD_NETWORK_ERROR, id);
			e.printStackTrace();
		} catch (MalformedURLException e) { //  网络异常
			callback.onFail(DownloadTask.DOWNLOAD_NETWORK_ERROR, id);
			e.printStackTrace();
		} catch (IOException e) { //  网络异常
			callback.onFail(DownloadTask.DOWNLOAD_NETWORK_ERROR, id);
			e.printStackTrace();
		} finally{   // 关闭链接
			  if(httpConn != null){
				  httpConn.disconnect();
			  }
		}

	}

}
