var s3a = 1;
